/*
 * Reads the setting named after the table and turns it into an int. For example, a table Docs is
 * read from "PathConversionMode.Docs".
 */
package ZennoDex;

/**
 * The settings of path conversion, by table.
 */
public class PathOptions {

	/**
	 * The conversion mode of the table, from the setting "PathConversionMode." + table name: 0
	 * uses both lookups, 1 the first, 2 the second; 0 when unset.
	 */
	public static int getConversionMode( TableInfo table ) {
		return Strings.toInt( Settings.CURRENT.getValue( "PathConversionMode." + table.getName(), null ), 0 );
	}
}
