/*
 * Holds one column pair of a relationship between two tables, with its sequence number and key
 * names. It is filled through the constructor and read back through its getters.
 */
package ZennoDex;

/**
 * A column pair of a relationship: a column of the key table and the column of the referenced
 * table that refers to it.
 */
public class KeyRelationInfo {

	private final short sequence;
	private final String keyTable;
	private final String keyColumn;
	private final String referencedTable;
	private final String referencedColumn;
	private final String keyName;
	private final String foreignKeyName;

	public KeyRelationInfo( short sequence, String keyCatalog, String keySchema, String keyTable, String keyColumn,
			String referencedCatalog, String referencedSchema, String referencedTable, String referencedColumn,
			String keyName, String foreignKeyName, int deferrability, String remarks ) {
		// Only the sequence, tables, columns and the two key names are kept; catalogs, schemas,
		// deferrability and remarks are accepted and dropped.
		this.sequence = sequence;
		this.keyTable = keyTable;
		this.keyColumn = keyColumn;
		this.referencedTable = referencedTable;
		this.referencedColumn = referencedColumn;
		this.keyName = keyName;
		this.foreignKeyName = foreignKeyName;
	}

	public short getSequence() {
		return sequence;
	}

	public String getKeyTable() {
		return keyTable;
	}

	public String getKeyColumn() {
		return keyColumn;
	}

	public String getReferencedTable() {
		return referencedTable;
	}

	public String getReferencedColumn() {
		return referencedColumn;
	}

	public String getForeignKeyName() {
		return foreignKeyName;
	}
}
