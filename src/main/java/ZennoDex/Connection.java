/*
 * Gives a connection's log and its named properties, plus a lookup that prefers a property over a
 * setting with the same key.
 */
package ZennoDex;

/**
 * A connection's properties, settings and log.
 */
public interface Connection {

	public DriverLog getLog();

	/** The property of that name, in any case, or null. */
	public String getProperty( String name );

	public Iterable<String> getPropertyNames();

	/** The property named by the key when set, else the setting of that key, else null. */
	public Object getSetting( Object key );
}
