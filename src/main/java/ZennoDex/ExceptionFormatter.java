/*
 * Prefixes the exception's simple class name to the text Strings.errorMessage gives for it.
 */
package ZennoDex;

/**
 * Formats exceptions for the log.
 */
public class ExceptionFormatter {

	/** The exception's class and message. */
	public static String format( Exception exc ) {
		return exc.getClass().getSimpleName() + ": " + Strings.errorMessage( exc );
	}
}
