/*
 * Builds arrays of result columns, either by casting given columns or by making VARCHAR columns
 * from names.
 */
package ZennoDex;

/**
 * Helpers for result columns.
 */
public class Columns {

	/** The columns as result columns; each is one. */
	public static ResultColumn[] of( Column[] columns ) {
		ResultColumn[] result = new ResultColumn[columns.length];
		for ( int i = 0; i < columns.length; i++ ) {
			// A column that is not a ResultColumn makes this cast throw ClassCastException.
			result[i] = (ResultColumn)columns[i];
		}
		return result;
	}

	/** Text columns with the names, in order. */
	static ResultColumn[] named( String... names ) {
		ResultColumn[] result = new ResultColumn[names.length];
		for ( int i = 0; i < names.length; i++ ) {
			result[i] = ResultColumn.of( i, names[i], java.sql.Types.VARCHAR );
		}
		return result;
	}
}
