/*
 * Builds ServiceException instances with formatted messages, and passes message text through
 * unchanged for localization.
 */
package ZennoDex;

/**
 * Makes the library's errors.
 */
public class ErrorFactory {

	/** A ServiceException with the code and the message with {0}-style arguments filled in. */
	public static ServiceException create( String code, String message, Object[] args ) {
		// With null or empty args, the message text is used as given.
		return new ServiceException( code, Messages.format( message, args ) );
	}

	/** The message in the user's language: the library ships its messages in English only. */
	public static String localize( String message ) {
		return message;
	}
}
