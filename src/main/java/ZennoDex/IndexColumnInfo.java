/*
 * Holds one row describing a column of an index: the table, index and column names, the key flags
 * and the column's position.
 */
package ZennoDex;

/**
 * A column of an index.
 */
public class IndexColumnInfo {

	private final String table;
	private final String index;
	private final String column;
	private final boolean primaryKey;
	private final boolean unique;
	private final int position;

	public IndexColumnInfo( String catalog, String schema, String table, String index, String column,
			boolean primaryKey, boolean unique, int type, String order, int position, String remarks ) {
		// Only the table, index, column, key flags and position are kept; catalog, schema, type,
		// order and remarks are accepted and dropped.
		this.table = table;
		this.index = index;
		this.column = column;
		this.primaryKey = primaryKey;
		this.unique = unique;
		this.position = position;
	}

	public String getTable() {
		return table;
	}

	public String getIndex() {
		return index;
	}

	public String getColumn() {
		return column;
	}

	public boolean isPrimaryKey() {
		return primaryKey;
	}

	public boolean isUnique() {
		return unique;
	}

	/** The column's place in the index, from 0. */
	public int getPosition() {
		return position;
	}
}
