package ZennoDex;

import java.io.File;
import java.io.IOException;
import java.sql.DatabaseMetaData;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

/**
 * Provides the metadata of an Access database file and exports its tables.
 */
public class AccessDatabaseSource
    implements LogSink
{
    /** The connection specified by the user. */
    private Connection source;

    /** Name of the user connection. */
    private String userConnection;

    /** Data source of the database. */
    private String dataSource;

    /** Batch size of the database rows for inserting data. */
    private int batchSize = 1000;

    /** The currently cached database. */
    private Database database =
        null;

    /** The AccessStatement implementation. */
    private AccessStatement statement;

    /** Last error message from opening the database. */
    private String lastError;

    /** The logger for this class. */
    private DriverLog logger;

    /** Connection options. */
    private ConnectionOptions options;

    // Cached columns per table
    private Hashtable<String, Column[]> tableCache =
        new Hashtable<String, Column[]>();

    /**
     * Create the AccessDatabaseSource instance.
     *
     * @param   connection  The connection specified in the setting.
     * @param   statement   The statement used to read table metadata.
     */
    public AccessDatabaseSource(
        Connection connection,
        AccessStatement statement)
        throws Exception
    {
        // connection must not be null: getLog is called on it before any other step.
        source = connection;
        this.statement = statement;
        logger = source.getLog();

        // Configure
        configure(connection);

        // Read the settings from the connection.
        readSettings();
    }

    /**
     * Open the database for the object.
     *
     * @param   refreshed   Whether or not it is a re-open of the database.
     */
    Database openDatabase(boolean refreshed)
        throws Exception
    {
        try
        {
            // A refresh of a read-only database closes it and fails with the error recorded when
            // the normal open failed.
            if (refreshed
                && database != null && database.isReadOnly())
            {
                closeDatabase();
                throw new Exception(lastError);
            }

            return getDatabase(
                false);
        }
        catch (DatabaseOpenException ex)
        {
            // The message is kept for the refresh check above. The open is then retried with the
            // refreshed flag.
            lastError = ex.getMessage();
            return getDatabase(
                true);
        }
    }

    /**
     * Close the currently opened database.
     */
    void closeDatabase()
        throws IOException
    {
        if (database != null)
            database.close();

        // Clearing the field makes the next getDatabase call reopen the file.
        database = null;
    }

    /**
     * Configure the access source.
     *
     * @param   connection  The connection to configure with.
     */
    private void configure(Connection connection)
        throws Exception
    {
        // Already configured ?
        if (options != null)
            return;

        // An Access connection supplies its own options. Any other connection gets non-strict
        // defaults with the default locale and two boolean properties.
        if (connection instanceof AccessConnection)
        {
            // Use the options of the Access connection
            options = ((AccessConnection)connection).getConnectionOptions();
        }
        else
        {
            options = ConnectionOptions.DEFAULT.copy();
            options.setStrict(false);

            Locale locale =
                Locale.getDefault();
            options.setLocale(locale);

            // Read other parameters
            options.setReplaceInvalidDatesWithNull(readBooleanSetting(connection,
                "replaceinvaliddateswithnull"));
            options.setConvertDateTimeToGmt(readBooleanSetting(connection,
                "convertdatetimetogmt"));
        }
    }

    /**
     * Read a boolean setting from the connection.
     */
    private static boolean readBooleanSetting(
        Connection connection,
        String name)
    {
        // A missing, unreadable or unparsable property yields false.
        try
        {
            String value = connection.getProperty(name);
            return Strings.toBoolean(value, false);
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    /**
     * Test if two strings are equal.
     *
     * @param   value       The first string.
     * @param   otherValue  The second string.
     *
     * @return  Whether or not they are equal.
     */
    private static boolean namesEqual(String value, String otherValue)
    {
        // The comparison ignores case. Two nulls are equal; a single null is never equal.
        return (value == null && otherValue == null)
            || (value != null && otherValue != null
					&& value.equalsIgnoreCase(otherValue));
    }

    /**
     * Read the data source, batch size and user connection from the
     * connection properties.
     */
    private void readSettings()
        throws Exception
    {
        if (source != null)
        {
            // Property names match case-insensitively. If a name appears twice, the later one
            // wins.
            for (String name : source.getPropertyNames())
            {
                String value = source.getProperty(name);

                if (namesEqual(name, "DATASOURCE"))
                {
                    dataSource = value;
                }
                else if (namesEqual(name, "BatchSize"))
                {
                    // An unparsable size falls back to 1000. Zero or a negative value means no
                    // batching: each exported table is copied in one addRows call.
                    batchSize = Strings.toInt(value, 1000);
                    if (batchSize <= 0)
                        batchSize = Integer.MAX_VALUE;
                }
                else if (namesEqual(name, "_userconnection"))
                {
                    userConnection = value;
                }
            }

            // Ensure data source is specified
            requireDataSource();
        }
    }

    /**
     * Get the data source.
     *
     * @return	The data source of the database.
     */
    private String requireDataSource()
        throws Exception
    {
        if (dataSource == null)
        {
            throw new Exception("Data source is unknown");
        }

        return dataSource;
    }

    /**
     * Process logging request.
     */
    private void logEntry(int severity, LogCategory category, String message,
         Object... args)
    {
		try
		{
		    // Exceptions raised while logging are swallowed, so logging cannot fail the caller.
		    if (logger != null && logger.isEnabled(severity, category))
            {
                // Add user connection
                if (category != null)
                    category = category.withConnection(userConnection);
                logger.write(severity, category, message, args);
            }
        }
		catch (Exception ex)
		{
		}
    }

    /**
     * Log a message to the logger
     */
    @Override
    public void log(int severity, String message)
    {
        logEntry(severity, LogCategory.DRIVER, message);
    }
	
    /**
     * Log a message to the logger
     */
	@Override
	public void logData(int severity, String message)
	{
		logEntry(severity, LogCategory.DATA, message);
	}

    /**
     * Get or open the cached database.
     *
     * @param   refreshed   Whether or not it is a request to refresh the
     *          database.
     */
    private Database getDatabase(final boolean refreshed)
        throws Exception
    {
        // A refresh closes a writable cached database before reopening it; a read-only one is
        // kept.
        if (database != null
            && refreshed && !database.isReadOnly())
        {
            // Close database
            closeDatabase();
        }

        // Open the database
        if (database == null)
        {
            database = DatabaseFactory.open(
                this,
                new File(requireDataSource()), refreshed);

            // Written at severity 2, and only when a logger exists.
            if (logger != null)
            {
			    String type = database.getFileFormat().toString();
			    log(2, "File format: " + type);
            }
        }

        if (database == null)
            throw new Exception("Could not open database file: " + requireDataSource());

        return database;
    }

    /**
     * Get the catalogs from Access provider. There is only one catalog.
     *
     * @return	The catalog informations.
     */
    public CatalogInfo[] getCatalogs()
    {
        // Access exposes one catalog, "Main", which getSchemas and all metadata below refer to.
        return new CatalogInfo[] {new CatalogInfo("Main", null)};
    }

    /**
     * Get the schemas information from Access provider. There is only one shema
     * for each catalog.
     *
     * @param	catalog The catalog name.
     *
     * @return	The schema informations.
     */
    public SchemaInfo[] getSchemas(String catalog)
    {
        // Only "Main", compared without regard to case, has a schema; any other catalog gets an
        // empty array.
        if (!Strings.equalsIgnoreCase("Main", catalog))
            return new SchemaInfo[0];

        SchemaInfo schema = new SchemaInfo("Main", "Access",
			null);
        return new SchemaInfo[] {schema};
    }

    /**
     * Get the tables information from Access provider.
     * 
     * return   The collection of objects for data requested
     */
    public java.util.List<TableInfo> listTables()
        throws Exception
    {
        Database db = openDatabase(
            false);
        // Whether or not to regard system tables as user tables.
        boolean includeMSysTables = 
		    Strings.toBoolean(
			    source.getProperty("IncludeMSysTables"), false);
        List results =
            new ArrayList();

        // Each entry is [name, owner, "true" for a system table]. When IncludeMSysTables is on,
        // system tables are reported as user tables.
        for (String[] table : db.listTables(includeMSysTables))
        {
            String name = table[0];
            String owner = table[1];
            boolean system = Strings.equalsIgnoreCase(table[2], "true")
                && !includeMSysTables;

            results.add(new TableInfo("Main", "Access", name, "TABLE",
                null, owner, system, null));
        }

        return results;
    }

    /**
     * Get the views information from Access provider.
     * 
     * return   The collection of objects for data requested
     */
    public java.util.List<TableInfo> listViews()
        throws Exception
    {
        Database db = openDatabase(false);
        ResultSet resultSet =
            null;

        // The result set is closed in finally even if reading a row fails.
        try
        {
            List restrictions =
                new ArrayList();
            restrictions.add(
				new String[] {
					"*", "*"});
            List results =
                new ArrayList();

            resultSet = new QueryListResultSet(db, restrictions);

            // For each row, generate metadata
            while (resultSet.next())
            {
                String name =
                    (String)resultSet.getValue(1);
                String owner =
                    (String)resultSet.getValue(2);

                results.add(new TableInfo("Main", "Access", name, "VIEW",
                    "Query", owner, false, (String)resultSet.getValue(3)));
            }

            return results;
        }
        finally
        {
            if (resultSet != null)
                resultSet.close();
        }
    }

    /**
     * Get the relations.
     *
     * @param	table	    The table name for which to get relations, or EMPTY
     *          to get all the relations.
     * @param	foreignTable    Whether the specified table is a foreign table
     *          or not.
     *
     * return A collection of KeyRelation between the table and its parent
     * tables.
     */
    public KeyRelationInfo[] getKeyRelations(String table,
        boolean foreignTable)
        throws Exception
    {
        Database db = openDatabase(
            false);
        List<Relationship> relations;

        boolean isFilteredByTable = false;

        // Get relations for all tables
        if (Strings.isNullOrEmpty(table))
        {
            relations = db.getRelationships();
        }
        else
        {
            // Check if the table exists
            TableDef tableDef = db.getTable(table,
                Strings.toBoolean(source.getProperty("IncludeMSysTables"), false));
            if (tableDef == null)
                return new KeyRelationInfo[0];

            isFilteredByTable = true;

            relations = db.getTableRelationships(tableDef);
        }

        if (relations == null)
            return new KeyRelationInfo[0];

        List<KeyRelationInfo> result = new ArrayList<KeyRelationInfo>();
        for (Relationship relation : relations)
        {
            // Ignore the self relations
            if (relation.isSelfReference() || relation.isIgnored())
                continue;

            List<ColumnMeta> keyCols = relation.getKeyColumns();
            List<ColumnMeta> reftableCols = relation.getReferencedColumns();

            String keyTableName = relation.getKeyTable().getName();
            String reftableName = relation.getReferencedTable().getName();

            // Filter by foreign table.
            if (isFilteredByTable)
            {
                // foreignTable true keeps relations whose key table is the named table. False
                // keeps those whose referenced table is.
                if ((foreignTable && !Strings.equalsIgnoreCase(keyTableName, table)) ||
                     (!foreignTable && !Strings.equalsIgnoreCase(reftableName, table)))
                    continue;
            }

            String pkeyName = keyTableName + "_PK";
            String fkeyName = keyTableName + "_" + reftableName + "_FK";

            // Position within the relation. The reported sequence is 1-based, and reftableCols
            // must be at least as long as keyCols.
            short colId =
                0;
            for (ColumnMeta keyCol : keyCols)
            {
                String keyColumnName = keyCol.getName();
                String reftableColumnName = reftableCols.get(colId).getName();

                // Create a KeyRelationInfo
                KeyRelationInfo keyRelation =
                    new KeyRelationInfo((short)(colId + 1),
					"Main", "Access", keyTableName, keyColumnName,
                    "Main", "Access", reftableName, reftableColumnName,
                    pkeyName, fkeyName, DatabaseMetaData.importedKeyNotDeferrable, null);
                result.add(keyRelation);
                ++colId;
            }
        }

        return result.toArray(new KeyRelationInfo[result.size()]);
    }

    /**
     * Get the primary keys for tables.
     *
     * @param	table   The name of the table.
     *
     * return A collection of primary keys.
     */
    public PrimaryKeyInfo[] getPrimaryKeys(String table)
        throws Exception
    {
        List<String> tableNames =
            new ArrayList<String>();

        // Confirm the table exists or not
        listTables();

        if (Strings.isNullOrEmpty(table))
        {
            for (TableInfo entry : listTables())
                tableNames.add(entry.getName());
        }
        else
            tableNames.add(table);

        List<PrimaryKeyInfo> result = new ArrayList<PrimaryKeyInfo>();
        for (String tableName : tableNames)
        {
            // Get columns with primary key included
            Column[] columns = getColumns(tableName);

            // The sequence restarts at 1 for each table and follows column order.
            short colId = 1;
            String pkeyName = tableName + "_PK";
            for (Column column : columns)
            {
                if (!column.isPrimaryKey())
                    continue;

                PrimaryKeyInfo primaryKey = new PrimaryKeyInfo(
                    colId,
					pkeyName,
                    "Main", "Access", tableName, column.getName(), null);
                result.add(primaryKey);
                ++colId;
            }
        }

        return result.toArray(new PrimaryKeyInfo[result.size()]);
    }

    /**
     * Get the columns for the table or view.
     *
     * @param	table	    The table name for which to get columns
     *
     * return		The columns information.
     */
    public Column[] getColumns(String table)
        throws Exception
    {
        // The cache key is upper-cased with the default locale, so lookups ignore case. Entries
        // stay for the life of this object. A null name throws.
        String tableName =
            table.toUpperCase();

        // Retrieve columns based on the table name.
        if (tableCache.containsKey(tableName))
            return tableCache.get(tableName);

		List restrictions =
		    new ArrayList();
		restrictions.add(
			new String[] {
				"*", "*"});
        Column[] columns = statement.openTable(table,
			    table, restrictions).getColumns();

        tableCache.put(tableName, columns);

        return columns;
    }

    /**
     * Get the connection options.
     */
    public ConnectionOptions getOptions()
    {
        return options;
    }

    /**
     * Generate index columns metadata of a table.
     *
     * @param	table	    The table name for which to get indexes
     * @param	db          The database the table belongs to.
     * @param       indexInfos   The collection to which append the
     *          generated index columns metadata.
     */
    private void collectColumnDefs(String table,
		Database db, java.util.List<IndexColumnInfo> indexInfos)
        throws Exception
    {
		TableDef tableDef = 
		    db.getTable(
			    table, 
				Strings.toBoolean(
				    source.getProperty("IncludeMSysTables"), false));
		// An unknown table adds nothing to indexInfos.
		if (tableDef == null)
		    return;
		List indexes = tableDef.getIndexes();

        // Generate metadata for each index
        if (indexes != null)
        {
            for (IndexDef index : (List<IndexDef>)indexes)
            {
                // Indexed columns.
                String indexName = index.getName();
                List parts = index.getIndexColumns();
                boolean isUnique = index.isUnique();
                boolean isPK = index.isPrimaryKey();
                // 0-based position within the index, restarting for each index; primary keys use
                // 1-based sequences instead.
                int columnId = 0;
                for (IndexBase.IndexColumn part : (List<IndexBase.IndexColumn>)parts)
                {
                    String column = part.getColumnName();

                    // Create an IndexColumnInfo and add it to the list.
                    IndexColumnInfo indexInfo = new IndexColumnInfo(
                        "Main",
						"Access",
                        table, indexName, column,
                        isPK, isUnique, DatabaseMetaData.tableIndexOther, "A", columnId++, null);
                    indexInfos.add(indexInfo);
                }
            }
        }
    }

    /**
     * Get the table indexes information.
     *
     * @param	table   The table name for which to get indexes.
     *
     * return	The index columns of the table, or of every table.
     */
    public IndexColumnInfo[] getIndexes(String table)
        throws Exception
    {
        Database db = openDatabase(
            false);

        List<IndexColumnInfo> indexInfos =
            new ArrayList<IndexColumnInfo>();

        // Get indexes metadata for all tables
        if (Strings.isNullOrEmpty(table))
        {
            // Iterate over all the tables
            for (TableInfo entry : listTables())
                collectColumnDefs(entry.getName(), db, indexInfos);
        }
        else
            collectColumnDefs(table, db, indexInfos);

        return indexInfos.toArray(new IndexColumnInfo[indexInfos.size()]);
    }

    /**
     * Export specified tables into a new file.
     *
     * @param	tableNames  The names of tables.
     * @param	destFile    The file to export tables to.
     * @param	overwrite   Whether to create a new file in the format of the
     *          source database instead of opening the existing one.
     */
    void exportTables(List<String> tableNames,
	    String destFile, boolean overwrite)
        throws Exception
    {
        Database sourceDb = openDatabase(false);

        // A relative destination is resolved against the source file's directory.
        if(!Strings.isAbsolutePath(destFile))
            destFile = Strings.combinePath(sourceDb.getFile().getParent(), destFile);

        // Target database cannot be the same file with the source database
        if(Strings.equalsIgnoreCase(destFile, sourceDb.getFile().getAbsolutePath()))
            throw new Exception("Couldn't export table to the same database.");

        List<String> tableNamesToRetrieve = new ArrayList<String>();
        // All names are checked before the target is opened, so a bad name fails before any file
        // is created. Matches use the stored spelling.
        for (int i = 0; i < tableNames.size(); ++i)
        {
            String tableName = tableNames.get(
				i);
            if (Strings.isNullOrEmpty(tableName))
                throw new Exception("Table name to export is not set.");

            // Get full table list
            boolean found = false;
            for (TableInfo entry : listTables())
            {
                if (Strings.equalsIgnoreCase(entry.getName(), tableName))
                {
                    found = true;
                    tableNamesToRetrieve.add(entry.getName());
                    break;
                }
            }

            if (!found)
                throw new Exception("Export table with name '" +
                    tableName + "' not found.");
        }

        File fDest = new File(destFile);
        // overwrite creates a new file in the source's format; otherwise tables are added to an
        // existing file.
        Database targetDb =
		    overwrite ? DatabaseFactory.create(
			    this, sourceDb.getFileFormat(), fDest) : 
			DatabaseFactory.open(this, fDest, false);
        // The target is closed even on failure. Batches flushed before the failure remain in the
        // file.
        try
        {
            for (int i = 0; i < tableNamesToRetrieve.size(); ++i)
            {
                String tableName = tableNamesToRetrieve.get(
				i);
				TableDef table = 
				    sourceDb.getTable(tableName, false);
                List<ColumnMeta> columns = table.getColumns();

                List<ColumnBuilder> columnBuilders =
                    new ArrayList<ColumnBuilder>();

                // 1. Create the table
                TableBuilder tableBuilder =
				    new TableBuilder(tableName);

                // 1.1 For each column, create a column builder for it.
                for (ColumnMeta column : columns)
                {
                    ColumnBuilder columnBuilder =
					    new ColumnBuilder(
						    column.getName());
                    columnBuilder.copyFrom(column);
                    columnBuilders.add(columnBuilder);
                }

                tableBuilder.addColumns(columnBuilders);

                // 1.2 Copy the indexes
                List<IndexDef> indexes = table.getIndexes();
                for (IndexDef index : indexes)
                {
                    String indexName = index.getName();
					// Unnamed indexes are skipped. A dot becomes an underscore, so "a.b" becomes
					// "a_b".
					if (Strings.isNullOrEmpty(indexName))
                        continue;
					else if (Strings.contains(indexName, ".", false))
                        // Replace '.' in the index name
                        indexName = Strings.replace(indexName, ".", "_");
					IndexBuilder indexBuilder =
					    new IndexBuilder(indexName);
                    if (index.isPrimaryKey())
                        indexBuilder.setPrimaryKey();
                    if (index.isUnique())
                        indexBuilder.setUnique();

                    // Add columns
                    for (IndexBase.IndexColumn column : index.getIndexColumns())
                        indexBuilder.addColumn(
                            column.isAscending(), column.getColumnName());

                    tableBuilder.addIndex(indexBuilder);
                }

                // All set for the table builder, create the table
                TableDef targetTable = tableBuilder.toTable(targetDb);

                Cursor cursor = table.getCursorBuilder().toCursor();
                List rows = new ArrayList();
                RowData row = cursor.nextRow();
                // 2. import data into target table
                while (row != null)
                {
                    // With batchSize 1000 and 2500 rows, this writes 1000, 1000, then 500 rows,
                    // flushing after each batch.
                    rows.clear();
                    for (int j = 0;
                        j < batchSize
                        && row != null;
						++j)
                    {
                        rows.add(row);
                        row = cursor.nextRow();
                    }

                    targetTable.addRows(rows);

                    // Save data into file
                    targetDb.flush();
                }
            }
        }
        finally
        {
            targetDb.close();
        }
    }
}
