/*
 * A checked exception that keeps a message and the failure that caused it.
 */
package ZennoDex;

/**
 * An Access file that could not be opened.
 */
public class DatabaseOpenException extends Exception {

	public DatabaseOpenException( String message, Throwable cause ) {
		super( message, cause );
	}
}
