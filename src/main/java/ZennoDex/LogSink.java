package ZennoDex;

/**
 * Receives the messages of the Access file layer.
 */
public interface LogSink {
	/** Logs a driver message. */
	public void log( int severity, String message );

	/** Logs a message about data. */
	public void logData( int severity, String message );
}
