/*
 * Wraps the number, as text, in a ServiceException. Only 403 has its own message; 7, for example,
 * gives "SQL error 7."
 */
package ZennoDex;

/**
 * The errors of the SQL parser and its dialects, by number.
 */
public class ParserErrors {

	/** The error with that number. */
	public static ServiceException create( int code ) {
		String message = code == 403 ? "Paging with LIMIT and OFFSET needs an ORDER BY." : "SQL error " + code + ".";
		return new ServiceException( String.valueOf( code ), message );
	}
}
