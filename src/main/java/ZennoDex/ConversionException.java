/*
 * An SQLException carrying only a message, for a value the target cannot take.
 */
package ZennoDex;

import java.sql.SQLException;

/**
 * A value that cannot be converted for the target database.
 */
public class ConversionException extends SQLException {

	public ConversionException( String message ) {
		super( message );
	}
}
