/*
 * Declares one link of a session's chain of statements. Each link answers catalog metadata
 * queries, controls the transaction, and prepares and runs queries. getWrapped leads to the next
 * link and gives null at the end. A query is run by passing it to prepare and then handing the
 * returned PreparedStatement, with its Parameters, to executeQuery, as the test fixture does
 * through a session's head. The data file opens on first use through ensureOpen, and
 * releaseDatabase closes it until the next use.
 */
package ZennoDex;

/**
 * A link of a session's statement chain: metadata and SQL execution.
 */
public interface Statement {

	public boolean isReadOnly() throws Exception;

	public void setAutoCommit( boolean autoCommit ) throws Exception;

	public void rollback() throws Exception;

	public void commit() throws Exception;

	public void setFetchSize( int fetchSize ) throws Exception;

	public void flush() throws Exception;

	public CatalogInfo[] getCatalogs() throws Exception;

	public SchemaInfo[] getSchemas( String catalog ) throws Exception;

	/** The tables and views; tableTypes null for both, or "TABLE" and/or "VIEW". */
	public TableInfo[] getTables( String catalog, String schema, String tablePattern, String[] tableTypes ) throws Exception;

	public Column[] getColumns( String catalog, String schema, String tablePattern, String columnPattern ) throws Exception;

	public PrimaryKeyInfo[] getPrimaryKeys( String catalog, String schema, String table ) throws Exception;

	/** The relationships of the table: as key table for indexType 1, else as referenced table. */
	public KeyRelationInfo[] getKeyRelations( String catalog, String schema, String table, int indexType ) throws Exception;

	public IndexColumnInfo[] getIndexes( String catalog, String schema, String table ) throws Exception;

	public PrivilegeInfo[] getPrivileges( String catalog, String schema, String table ) throws Exception;

	public VersionColumnInfo[] getVersionColumns( String catalog, String schema, String table ) throws Exception;

	public PreparedStatement prepare( Query query ) throws Exception;

	public GeneratedKeys getGeneratedKeys( PreparedStatement statement ) throws Exception;

	/**
	 * Takes a statement returned by prepare. The tests pass null parameters for SQL without
	 * placeholders, and a fetch size of 0.
	 */
	public ResultSet executeQuery( PreparedStatement statement, Parameters parameters, int fetchSize ) throws Exception;

	public void refreshTables() throws Exception;

	/** Opens the file on first use. */
	public void ensureOpen() throws Exception;

	/** Closes the file until the next use. */
	public void releaseDatabase() throws Exception;

	/** The next statement of the chain, or null. */
	public Statement getWrapped() throws Exception;

	public void clearCache( PreparedStatement statement ) throws Exception;
}
