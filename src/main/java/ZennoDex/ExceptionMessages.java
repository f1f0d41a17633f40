/*
 * Gives the text Strings.errorMessage derives from an exception, with no class prefix.
 */
package ZennoDex;

/**
 * Describes exceptions for their users.
 */
public class ExceptionMessages {

	/** The exception's message, or its class name when it has none. */
	public static String describe( Exception exc ) {
		return Strings.errorMessage( exc );
	}
}
