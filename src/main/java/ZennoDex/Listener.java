package ZennoDex;

/**
 * Told of a result set's events; the result sets here have none to tell.
 */
public interface Listener {
}
