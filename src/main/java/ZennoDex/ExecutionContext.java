package ZennoDex;

/**
 * What the query engine hands a SQL function while it evaluates it: the session.
 */
public interface ExecutionContext {
}
