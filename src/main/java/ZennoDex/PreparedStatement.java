/*
 * Gives the parsed query that a prepared statement will run.
 */
package ZennoDex;

/**
 * A query ready to run.
 */
public interface PreparedStatement {
	public Query getQuery();
}
