package ZennoDex;

/**
 * The base of the library's listeners.
 */
public interface BaseListener {
}
