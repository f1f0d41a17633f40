/*
 * Holds a query's SQL text and its parameters exactly as they were passed in; nothing here changes
 * them.
 */
package ZennoDex;

/**
 * A query's text and parameters.
 */
public class QueryContext {

	private final String query;
	private final QueryParameters parameters;

	public QueryContext( String query, QueryParameters parameters ) {
		this.query = query;
		this.parameters = parameters;
	}

	public String getQuery() {
		return query;
	}

	/** The parameters, or null. */
	public QueryParameters getParameters() {
		return parameters;
	}
}
