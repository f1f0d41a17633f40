/*
 * An unchecked exception for file data that breaks the format's rules.
 */
package ZennoDex;

/**
 * Data of a file that breaks the file's rules.
 */
public class InvalidDataException extends RuntimeException {

	public InvalidDataException( String message ) {
		super( message );
	}
}
