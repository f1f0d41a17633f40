/*
 * Immutable record of one table or view reported by getTables. The tests read its name, its type,
 * its system flag and, for a view such as BigIds, its SQL text.
 */
package ZennoDex;

/**
 * A table or view of a data source.
 */
public class TableInfo {

	private final String catalog;
	private final String schema;
	private final String name;
	private final String type;
	private final String remarks;
	private final String owner;
	private final boolean system;
	private final String sql;

	/**
	 * @param type The kind: TABLE or VIEW.
	 * @param sql  The SQL text of a view, or null.
	 */
	public TableInfo( String catalog, String schema, String name, String type, String remarks, String owner,
			boolean system, String sql ) {
		this.catalog = catalog;
		this.schema = schema;
		this.name = name;
		this.type = type;
		this.remarks = remarks;
		this.owner = owner;
		this.system = system;
		this.sql = sql;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public boolean isSystem() {
		return system;
	}

	/**
	 * Null for a table. For the view BigIds it is SELECT text that contains "WHERE
	 * Customers.ID>1".
	 */
	public String getSql() {
		return sql;
	}
}
