/*
 * Records one primary-key column as a statement's getPrimaryKeys reports it; nothing in it can
 * change once made.
 */
package ZennoDex;

/**
 * A column of a table's primary key.
 */
public class PrimaryKeyInfo {

	private final short sequence;
	private final String name;
	private final String catalog;
	private final String schema;
	private final String table;
	private final String column;

	public PrimaryKeyInfo( short sequence, String name, String catalog, String schema, String table, String column,
			String remarks ) {
		this.sequence = sequence;
		this.name = name;
		this.catalog = catalog;
		this.schema = schema;
		this.table = table;
		this.column = column;
	}

	/** The column's place in the key, from 1. */
	public short getSequence() {
		return sequence;
	}

	public String getName() {
		return name;
	}

	public String getTable() {
		return table;
	}

	public String getColumn() {
		return column;
	}
}
