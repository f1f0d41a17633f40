/*
 * Keeps a session's named objects in a concurrent map keyed by the upper-cased name, so
 * "customers" and "Customers" reach the same entry. A name holding a Statement counts as a table.
 * open drops the last result information and clears Context before a read.
 */
package ZennoDex;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A session's store of named objects, by upper-case name: statements of other sessions that
 * serve as tables, and result information.
 */
public class Table {

	private final Map<String, Object> entries = new ConcurrentHashMap<String, Object>();

	public void put( String name, Object value ) {
		entries.put( name.toUpperCase(), value );
	}

	public Object get( String name ) {
		return entries.get( name.toUpperCase() );
	}

	/** Whether a statement is stored under the name. */
	public boolean hasTable( String name ) {
		// A missing entry is not a Statement, so an unknown name gives false rather than failing.
		return get( name ) instanceof Statement;
	}

	public Statement getTable( String name ) {
		return (Statement)get( name );
	}

	/** Clears the previous result information before a table is read, and starts it afresh. */
	public void open() {
		entries.remove( "LASTRESULTINFO" );
		Context.clear();
	}
}
