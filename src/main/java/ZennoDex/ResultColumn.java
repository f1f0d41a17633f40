/*
 * Describes one result column: its position, table, name, java.sql.Types type, source index,
 * display size and key flag. of builds a column for a computed value, and moved copies a column to
 * a new position under a new name.
 */
package ZennoDex;

/**
 * The description of a result column.
 */
public class ResultColumn implements Column {

	private final int ordinal;
	private final String table;
	private final String name;
	private final int sqlType;
	private final int sourceIndex;
	private final int size;
	private final boolean primaryKey;

	public ResultColumn( int ordinal, String catalog, String schema, String table, String sourceName, String name,
			String label, int sqlType, int sourceIndex, int size, int precision, int scale, boolean primaryKey,
			boolean autoIncrement, boolean currency, boolean nullable, boolean searchable, boolean caseSensitive,
			boolean readOnly, String typeName, Object defaultValue, Object remarks ) {
		this.ordinal = ordinal;
		this.table = table;
		this.name = name;
		this.sqlType = sqlType;
		this.sourceIndex = sourceIndex;
		this.size = size;
		this.primaryKey = primaryKey;
	}

	/** A plain column of a computed result. */
	static ResultColumn of( int ordinal, String name, int sqlType ) {
		// Uses the name as source name, name and label, with table "", source index -1, size 2000
		// and no key.
		return new ResultColumn( ordinal, "", "", "", name, name, name, sqlType, -1, 2000, 0, 0, false, false, false,
				true, true, false, true, null, null, null );
	}

	/** The same column at another place and under another name. */
	ResultColumn moved( int newOrdinal, String newName ) {
		// Keeps the table, type, source index, size and key flag, passes the old name as the
		// source name, and uses the new name for both name and label; for example, moved(0, "n")
		// on column "Name" at 3 gives ordinal 0 and name "n".
		return new ResultColumn( newOrdinal, "", "", table, name, newName, newName, sqlType, sourceIndex, size, 0, 0,
				primaryKey, false, false, true, true, false, true, null, null, null );
	}

	@Override
	public int getOrdinal() {
		return ordinal;
	}

	public String getTable() {
		return table;
	}

	@Override
	public String getName() {
		return name;
	}

	/** The java.sql.Types type. */
	public int getSqlType() {
		return sqlType;
	}

	@Override
	public int getSourceIndex() {
		return sourceIndex;
	}

	/** The display size. */
	public int getSize() {
		return size;
	}

	@Override
	public boolean isPrimaryKey() {
		return primaryKey;
	}
}
