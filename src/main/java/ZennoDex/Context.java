/*
 * Keeps one Properties per thread. The first getCurrent, whether at the thread's start or after
 * clear, makes a fresh one.
 */
package ZennoDex;

/**
 * What belongs to the calling thread.
 */
public class Context {

	private static final ThreadLocal<Properties> CURRENT = ThreadLocal.withInitial( Properties::new );

	/** The thread's result information. */
	public static Properties getCurrent() {
		return CURRENT.get();
	}

	/** Starts the thread's result information afresh. */
	public static void clear() {
		CURRENT.remove();
	}
}
