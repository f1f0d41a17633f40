/*
 * Pairs a query with the connection it was prepared for, as ProviderStatement.prepare returns it.
 * Both are fixed once made, and getQuery returns the same Query.
 */
package ZennoDex;

/**
 * A query prepared for a connection.
 */
public class ProviderPreparedStatement implements PreparedStatement {

	private final Connection connection;
	private final Query query;

	public ProviderPreparedStatement( Connection connection, Query query ) {
		this.connection = connection;
		this.query = query;
	}

	public Connection getConnection() {
		return connection;
	}

	@Override
	public Query getQuery() {
		return query;
	}
}
