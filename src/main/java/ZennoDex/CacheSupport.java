/*
 * Names the two ways a cache can hold its page in memory.
 */
package ZennoDex;

/**
 * Kinds of caches.
 */
public class CacheSupport {

	/** How a cache keeps its page: SOFT lets memory pressure drop it, HARD keeps it. */
	public enum ReferenceType {
		HARD, SOFT
	}
}
