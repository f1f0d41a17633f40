/*
 * Acts as both the connection and the execution context of one session. It keeps the caller's
 * properties, a store of named objects, a log, and a chain of statements that starts at a
 * ProviderStatement wrapping an AccessStatement, both given this session. Property lookup ignores
 * case, and getSetting falls back from the properties to the shared Settings.
 */
package ZennoDex;

/**
 * The start: a connection to the Access file named by the DATASOURCE property, with its chain of
 * statements and its table store. Other properties: BatchSize, IncludeMSysTables,
 * replaceinvaliddateswithnull, convertdatetimetogmt, _userconnection.
 */
public class Session implements Connection, ExecutionContext {

	private final java.util.Properties properties;
	private final Table tables = new Table();
	private final DriverLog log = new DriverLog( 1 );
	private final Statement head;

	public Session( java.util.Properties properties ) {
		this.properties = properties;
		head = new ProviderStatement( this, new AccessStatement( this ) );
	}

	/** The first statement of the chain, which runs SQL. */
	public Statement getHead() {
		return head;
	}

	/** The session's store of named objects. */
	public Table getTables() {
		return tables;
	}

	@Override
	public DriverLog getLog() {
		return log;
	}

	@Override
	public String getProperty( String name ) {
		// Scans all names, so "datasource" finds "DATASOURCE"; when two keys differ only in case,
		// whichever the set yields first wins.
		for ( String key : properties.stringPropertyNames() ) {
			if ( key.equalsIgnoreCase( name ) ) {
				return properties.getProperty( key );
			}
		}
		return null;
	}

	@Override
	public Iterable<String> getPropertyNames() {
		return properties.stringPropertyNames();
	}

	@Override
	public Object getSetting( Object key ) {
		// A SettingKey is first looked up as a property under its enum name, so a property named
		// NormalizationOptions overrides the stored setting.
		String value = getProperty( key.toString() );
		return value != null ? value : Settings.CURRENT.getValue( key, null );
	}
}
