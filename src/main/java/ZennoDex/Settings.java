/*
 * Keeps global settings in one concurrent map shared through CURRENT. Keys are compared by equals,
 * so SettingKey.NormalizationOptions and the string "NormalizationOptions" are separate entries.
 */
package ZennoDex;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The library's settings, by SettingKey or by name.
 */
public class Settings {

	/** The settings in force. */
	public static final Settings CURRENT = new Settings();

	private final Map<Object, Object> values = new ConcurrentHashMap<Object, Object>();

	/**
	 * Returns the value stored under the key, or the default when there is none.
	 */
	@SuppressWarnings( "unchecked" )
	public <T> T getValue( Object key, T defaultValue ) {
		Object value = values.get( key );
		// The cast is unchecked, so a value of another type fails with ClassCastException only
		// where the caller uses it.
		return value == null ? defaultValue : (T)value;
	}

	/** Stores a value under the key; null removes it. */
	public void setValue( Object key, Object value ) {
		// ConcurrentHashMap refuses null values, so null means the entry is removed.
		if ( value == null ) {
			values.remove( key );
		}
		else {
			values.put( key, value );
		}
	}
}
