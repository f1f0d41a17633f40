/*
 * Sends every library message to one shared DriverLog at level 1, so severities 0 and 1 are
 * written and higher ones are dropped.
 */
package ZennoDex;

/**
 * The library-wide log.
 */
public class Logger {

	/** The log messages go to. */
	static final DriverLog LOG = new DriverLog( 1 );

	/** Writes a message with {0}-style arguments. */
	public static void log( int severity, LogCategory category, String message, Object... args ) {
		LOG.write( severity, category, message, args );
	}
}
