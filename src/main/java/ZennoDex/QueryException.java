/*
 * Unchecked, so callers need not declare it; QueryParameters throws it when names and values don't
 * pair up.
 */
package ZennoDex;

/**
 * A query that cannot be run as given.
 */
public class QueryException extends RuntimeException {

	public QueryException( String message ) {
		super( message );
	}
}
