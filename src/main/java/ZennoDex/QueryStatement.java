package ZennoDex;

/**
 * A statement that reads rows.
 */
public abstract class QueryStatement extends SqlStatement {
}
