/*
 * Names the area of a log message. It prints as that name, or as the name with the connection in
 * brackets, for example QUERY[c1].
 */
package ZennoDex;

/**
 * The area a log message belongs to, optionally tagged with the user connection.
 */
public class LogCategory {

	public static final LogCategory DRIVER = new LogCategory( "DRIVER", null );
	public static final LogCategory DATA = new LogCategory( "DATA", null );
	public static final LogCategory QUERY = new LogCategory( "QUERY", null );

	private final String name;
	private final String connection;

	private LogCategory( String name, String connection ) {
		this.name = name;
		this.connection = connection;
	}

	/** The same category tagged with a user connection. */
	public LogCategory withConnection( String connection ) {
		// Returns a new category, so the shared constants stay untagged.
		return new LogCategory( name, connection );
	}

	@Override
	public String toString() {
		return connection == null ? name : name + "[" + connection + "]";
	}
}
