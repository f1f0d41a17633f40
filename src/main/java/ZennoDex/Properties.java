/*
 * Maps names to text values in the order they were first set. Setting a name again replaces its
 * value, and get returns null for a name never set.
 */
package ZennoDex;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named text values.
 */
public class Properties {

	private final Map<String, String> values = new LinkedHashMap<String, String>();

	public void set( String name, String value ) {
		values.put( name, value );
	}

	public String get( String name ) {
		return values.get( name );
	}
}
