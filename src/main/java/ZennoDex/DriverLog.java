/*
 * Filters messages by one severity threshold and prints each message that passes to standard
 * error, prefixed with its category.
 */
package ZennoDex;

/**
 * Writes log messages at or below its level of severity to standard error.
 */
public class DriverLog {

	private final int level;

	/**
	 * @param level The highest severity written: 0 is the most important.
	 */
	public DriverLog( int level ) {
		this.level = level;
	}

	/** Whether a message of this severity and category is written. */
	public boolean isEnabled( int severity, LogCategory category ) {
		// Only severity decides, and the category is not consulted: with level 1, severities 0 and
		// 1 pass and 2 does not.
		return severity <= level;
	}

	/** Writes the message, with {0}-style arguments filled in, when enabled. */
	public void write( int severity, LogCategory category, String message, Object... args ) {
		if ( isEnabled( severity, category ) ) {
			// Arguments are filled in only after the check, so a disabled message costs no
			// formatting.
			System.err.println( category + ": " + Messages.format( message, args ) );
		}
	}
}
