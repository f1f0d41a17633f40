package ZennoDex;

/**
 * The keys a statement generated; Access statements report none.
 */
public class GeneratedKeys {
}
