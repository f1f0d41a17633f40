/*
 * Fills {0}-style placeholders with MessageFormat, so format("Row {0}", 5) gives Row 5; with no
 * arguments the text is returned untouched, apostrophes included.
 */
package ZennoDex;

import java.text.MessageFormat;

/**
 * Formats messages.
 */
public class Messages {

	/** Fills {0}-style arguments into the message. */
	public static String format( String message, Object... args ) {
		return args == null || args.length == 0 ? message : MessageFormat.format( message, args );
	}
}
