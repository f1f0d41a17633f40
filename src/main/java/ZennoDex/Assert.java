/*
 * A false condition becomes an IllegalStateException with the message, and a true one does
 * nothing.
 */
package ZennoDex;

/**
 * Checks of the code's own assumptions.
 */
public class Assert {

	/** Fails with the message when the condition does not hold. */
	public static void check( boolean condition, String message ) {
		if ( !condition ) {
			throw new IllegalStateException( message );
		}
	}
}
