/*
 * Runs SQL statements and metadata lookups against an Access database that AccessDatabaseSource
 * opens. Metadata calls create that source on first use and pass their work to it. executeQuery
 * analyzes a parsed query, then sends it to a reader for SELECT or to a handler for INSERT,
 * UPDATE, DELETE, CREATE TABLE or DROP TABLE. UPDATE and DELETE find their target rows with a
 * generated SELECT of a row-handle column, then change them through TableDef. Nested queries
 * temporarily set the internalQuery flag, and lastResult carries a session-table result into the
 * write paths that read from a SELECT source.
 */
package ZennoDex;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AccessStatement implements Statement {

	private Connection connection;
	/**
	 * Set only when openTable serves a table that the session holds. The INSERT, UPDATE and DELETE
	 * paths that read from a SELECT source record their outcome in it and then reset it to null in
	 * a finally block, so it is used by at most one such write.
	 */
	private TableResultSet lastResult = null;
	/**
	 * While true, openTable skips the session-table lookup and reads the database directly.
	 * Callers save the old value and restore it in a finally block, so nested calls leave the
	 * outer state unchanged.
	 */
	private boolean internalQuery;
	/**
	 * Created lazily by ensureOpen and set back to null by releaseDatabase. Methods that use it
	 * call ensureOpen first, or run from executeQuery after it has done so.
	 */
	private AccessDatabaseSource database;

	public AccessStatement(Connection connection) {
		this.connection = connection;
	}

	/**
	 * Returns null for a missing expression and for a NULL constant. A parameter expression is
	 * resolved by name through findParameter, which throws if the parameter cannot be found.
	 */
	private Object evaluateExpression(Expression expression, Parameters parameters) throws Exception {
		if (expression == null)
			return null;

		if (ExpressionUtils.isParameter(expression)) {
			ParameterExpression parameter = (ParameterExpression) expression;
			return findParameter(parameter.getName(), parameters).getValue();
		}

		ConstantValue value = expression.getValue();
		if (value == null || value.getKind() == ConstantKind.NULL)
			return null;
		return value.getValue();
	}

	static Parameter findParameter(String name, Parameters parameters) throws Exception {
		// An empty or missing parameter list fails here, before any name is compared.
		if (parameters == null || parameters.isEmpty())
			throw new Exception("Parameters not assigned");

		if (name.charAt(0) == '@' || name.charAt(0) == '?' && name.length() > 1)
			name = name.substring(1); // Skip prefix

		for (Parameter p : parameters) {
			String pname = p.getName();
			if (pname.charAt(0) == '@' || pname.charAt(0) == '?' && pname.length() > 1)
				pname = pname.substring(1); // Skip prefix

			if (name.equalsIgnoreCase(pname))
				return p;
		}

		throw new Exception("Parameter '" + name + "' not found");
	}

	@Override
	public boolean isReadOnly() throws Exception {
		return false;
	}

	@Override
	public void setAutoCommit(boolean autoCommit) throws Exception {}

	@Override
	public void rollback() throws Exception {}

	@Override
	public void commit() throws Exception {}

	@Override
	public void setFetchSize(int fetchSize) throws Exception {}

	@Override
	public void flush() throws Exception {}

	@Override
	public CatalogInfo[] getCatalogs() throws Exception {
		ensureOpen();
		return database.getCatalogs();
	}

	@Override
	public SchemaInfo[] getSchemas(String catalog) throws Exception {
		ensureOpen();
		return database.getSchemas(catalog);
	}

	@Override
	public TableInfo[] getTables(String catalog, String schema, String tablePattern, String[] tableTypes)
			throws Exception {
		ensureOpen();

		// A null tableTypes array selects both tables and views. Any other array selects only the
		// types it names.
		boolean includeTables = tableTypes == null || Strings.contains(tableTypes, "TABLE", true);
		boolean includeViews = tableTypes == null || Strings.contains(tableTypes, "VIEW", true);

		List ls;
		if (includeTables && includeViews) {
			ls = database.listTables();
			List qs = database.listViews();
			// Views are appended to the list that listTables returned, so tables come first in the
			// resulting array.
			ls.addAll(qs);
		} else if (includeTables) {
			ls = database.listTables();
		} else if (includeViews) {
			ls = database.listViews();
		} else {
			ls = new ArrayList();
		}

		return (TableInfo[]) ls.toArray(new TableInfo[ls.size()]);
	}

	@Override
	public Column[] getColumns(String catalog, String schema, String tablePattern, String columnPattern)
			throws Exception {
		ensureOpen();
		return database.getColumns(tablePattern);
	}

	@Override
	public PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schema, String table)
			throws Exception {
		ensureOpen();
		return database.getPrimaryKeys(table);
	}

	@Override
	public KeyRelationInfo[] getKeyRelations(String catalog, String schema, String table, int indexType)
			throws Exception {
		ensureOpen();
		// Only indexType 1 is passed to the source as true.
		return database.getKeyRelations(table, indexType == 1);
	}

	@Override
	public IndexColumnInfo[] getIndexes(String catalog, String schema, String table)
			throws Exception {
		ensureOpen();
		return database.getIndexes(table);
	}

	@Override
	public PrivilegeInfo[] getPrivileges(String catalog, String schema, String table)
			throws Exception {
		return null;
	}

	@Override
	public VersionColumnInfo[] getVersionColumns(String catalog, String schema, String table)
			throws Exception {
		return null;
	}

	@Override
	public PreparedStatement prepare(Query query) throws Exception {
		return new ProviderPreparedStatement(connection, query);
	}

	@Override
	public GeneratedKeys getGeneratedKeys(PreparedStatement statement) throws Exception {
		return null;
	}

	@Override
	public ResultSet executeQuery(PreparedStatement statement, Parameters parameters, int fetchSize) throws Exception {
		ensureOpen();

		// Prepare and analyze
		Query query = statement.getQuery();
		// The first analyze call prepares the analyzer. The second fills tableOptions with one
		// String[] per target column, holding the column name at index 0, and returns the table
		// name and owner.
		QueryAnalyzer analyzer = new QueryAnalyzer(query);
		analyzer.analyze();

		// Find table
		ArrayList tableOptions = new ArrayList();
		List valueExpressions = new ArrayList();

		String[] tableOwner = analyzer.analyze(tableOptions, valueExpressions);
		String tableName = tableOwner[0];
		String owner = tableOwner[1];

		// Verify if is simple select
		SqlStatement sqlStatement = query.getCompiled().getStatement();
		// A plain SELECT is answered by opening the named table or view whole, not by evaluating
		// the query's clauses here.
		if (sqlStatement instanceof SelectStatement) {
			return openTable(tableName, owner, tableOptions);
		}

		if (sqlStatement instanceof Insert) {
			// Process insert
			Insert insertQuery = (Insert) sqlStatement;
			return runInsert(insertQuery, tableName, tableOptions, parameters);
		} else if (sqlStatement instanceof Update) {

			// Process update
			Update updateQuery = (Update) sqlStatement;
			return runUpdate(updateQuery, tableName, tableOptions, parameters);

		} else if (sqlStatement instanceof CreateTable) {
			// Create table
			CreateTable createTable = (CreateTable) sqlStatement;
			return runCreateTable(createTable, tableName, tableOptions, parameters);

		} else if (sqlStatement instanceof DropTable) {
			// Drop table
			DropTable dropTable = (DropTable) sqlStatement;
			return runDropTable(dropTable, tableName, tableOptions, parameters);

		} else {
			// Any statement kind not matched above must be a Delete, and the assertion fails for
			// anything else.
			Assert.check(sqlStatement instanceof Delete, "Wrong statement type to treat");

			Delete deleteQuery = (Delete) sqlStatement;
			return runDelete(deleteQuery, tableName, parameters);
		}
	}

	/**
	 * Produces one value per assignment, in assignment order. addRow later pairs these values by
	 * position with the table options, so the two orders must agree.
	 */
	private ArrayList evaluateValues(SqlStatement sqlStatement, Parameters parameters) throws Exception {
		ArrayList values = new ArrayList();
		for (Assignment assignment : sqlStatement.getAssignments()) {
			Expression expression = assignment.getValue();
			Object value = evaluateExpression(expression, parameters);
			values.add(value);
		}
		return values;
	}

	/**
	 * Walks the wrapper chain from the session head through getWrapped until it reaches a
	 * ProviderStatement. This class returns null from getWrapped, which ends a chain that reaches
	 * it.
	 */
	private ProviderStatement findProviderStatement() throws Exception {
		Statement statement = ((Session) connection).getHead();
		while (true) {
			if (statement == null)
				break;

			if (statement instanceof ProviderStatement)
				break;
			statement = statement.getWrapped();
		}

		if (!(statement instanceof ProviderStatement))
			throw new Exception("The statement is not supported by provider");

		return (ProviderStatement) statement;
	}

	/**
	 * Copies the current row's values by column index, from 0 up to getColumnCount() minus 1.
	 */
	private List readRow(ResultSet rs) throws Exception {
		ArrayList list = new ArrayList();
		for (int n = 0; n < rs.getColumnCount(); n++) {
			list.add(rs.getValue(n));
		}

		return list;
	}

	/**
	 * Selects only the row-handle column, so each result row holds a Row object at index 0 that
	 * callers cast and then modify or delete. For table Orders with a WHERE of "Id = 5", the query
	 * is "SELECT [_!row!_] FROM [Orders] WHERE Id = 5".
	 */
	private ResultSet selectAll(SqlStatement statement, String tableName, Parameters parameters) throws Exception {
		StringBuilder builder = new StringBuilder();
		builder.append("SELECT [").append("_!row!_").append("] FROM ").append("[").append(tableName).append("]");

		Statement finder = this;
		String where = Formatter.getInstance().format(statement.getWhere());
		if (!Strings.isEmpty(where)) {
			// A WHERE clause needs the provider statement to evaluate it. Without one, this
			// statement reads all rows itself.
			finder = findProviderStatement();
			builder.append(" WHERE ").append(where);
		}

		SqlParser parser = SqlParser.parse(builder.toString());

		boolean internal = this.internalQuery;
		try {
			// Marks the nested query as internal so that openTable does not redirect it to a
			// session table.
			this.internalQuery = true;
			PreparedStatement ps = prepare(new Query(parser, 1));
			return finder.executeQuery(ps, parameters, 0);
		} finally {
			this.internalQuery = internal;
		}
	}

	/**
	 * Cuts at the last '#' only: "ORDERS#2" becomes "ORDERS", "A#B#C" becomes "A#B", and a name
	 * without '#' is returned unchanged.
	 */
	private String stripRowIdSuffix(String name) {
		int pos = name.lastIndexOf("#");
		if (pos > -1) {
			name = name.substring(0, pos);
		}
		return name;
	}

	private TableDef getTableDef(String tableName) throws Exception {
		// System tables are visible only when the IncludeMSysTables setting is true. The setting
		// defaults to false.
		boolean includeMSys = Strings.toBoolean(connection.getSetting("IncludeMSysTables"), false);

		Database db = database.openDatabase(true);
		TableDef table = db.findTable(tableName, includeMSys);
		if (table == null)
			throw new Exception("Table with name '" + tableName + "' does not exist.");
		return table;
	}

	/**
	 * Session tables are looked up by the upper-cased name. A match is read with a SELECT * on the
	 * name without its '#' suffix, through that table's own statement. The result is wrapped in a
	 * TableResultSet and also kept in lastResult for a later write to report into.
	 */
	ResultSet openTable(String tableName, String owner, List tableOptions) throws Exception {
		if (!internalQuery) {
			Table tables = ((Session) connection).getTables();
			String tup = tableName.toUpperCase();
			if (tables.hasTable(tup)) {
				// Issue simple query
				StringBuilder builder = new StringBuilder();
				String name = stripRowIdSuffix(tup);
				builder.append("SELECT * FROM ").append("[").append(name).append("]");

				SqlParser parser = SqlParser.parse(builder.toString());
				Query query = new Query(parser, 1);
				ResultSet rs = tables.getTable(tup).executeQuery(prepare(query), null, 0);
				lastResult = new TableResultSet(tables, rs);
				return lastResult;
			}
		}

		Database db = database.openDatabase(false);

		ResultSet rs;
		// The name mdbDefinedViews, matched without regard to case, returns the list of defined
		// views instead of a table.
		if (tableName.equalsIgnoreCase("mdbDefinedViews")) {
			rs = new DefinedViewsResultSet(db, tableOptions);
		} else {
			rs = openTableOrQuery(db, tableName, owner, tableOptions);
		}

		rs.absolute(-1);
		return rs;
	}

	private ResultSet runInsert(Insert insertQuery, String tableName, ArrayList tableOptions, Parameters parameters)
			throws Exception {
		TableDef table = getTableDef(tableName);

		List rows = new ArrayList();

		SelectStatement selectQuery = insertQuery.getSelect();
		if (selectQuery == null) {

			// Add row
			ArrayList newValues = evaluateValues(insertQuery, parameters);
			// A VALUES insert builds exactly one row. It consumes the evaluated values in the
			// order of the non-counter table options.
			addRow(null, rows, table, tableOptions, newValues);

			// Write
			table.writeRows(rows);

		} else {
			ResultSet rs = null;
			try {

				// Format query
				String sql = Formatter.getInstance().format(selectQuery);

				// Issue query
				Statement finder = findProviderStatement();
				PreparedStatement ps = prepare(new Query(SqlParser.parse(sql), 1));
				rs = finder.executeQuery(ps, parameters, 0);
				while (rs.next()) {
					List ls = readRow(rs);
					addRow(null, rows, table, tableOptions, ls);
				}

				// Write
				rows = table.writeRows(rows);

				// Assign results
				for (Object values : rows) {
					if (lastResult != null)
						lastResult.setResultInfo(null, (Object[]) values);
				}

			} catch (Exception ex) {
				// When a session table is waiting for the outcome, the error message is stored
				// there and the method still returns the rows built so far.
				if (lastResult != null) {
					lastResult.setResultInfo(ex.getMessage(), null);
				} else {
					// With no session table to hold the failure, it goes to the caller.
					throw ex;
				}

			} finally {
				// Cleared whether the insert succeeded or failed, so a stale session table never
				// receives a later statement's results.
				lastResult = null;
				if (rs != null)
					rs.close();
			}
		}

		ResultColumn[] columns = Columns.of(database.getColumns(tableName));
		return new ListResultSet(columns, rows);
	}

	private ResultSet runUpdate(Update updateQuery, String tableName, ArrayList tableOptions, Parameters parameters)
			throws Exception {
		TableDef table = getTableDef(tableName);
		// The matching rows are read before any change is made. The outer finally closes this
		// result set on every path, including when an exception is thrown.
		ResultSet rs = selectAll(updateQuery, tableName, parameters);

		List rows = new ArrayList();
		try {
			SelectStatement selectQuery = updateQuery.getSource();
			if (selectQuery == null) {

				// Update
				while (rs.next()) {
					Row sourceRow = (Row) rs.getValue(0);

					// Add row
					ArrayList newValues = evaluateValues(updateQuery, parameters);
					addRow(sourceRow, rows, table, tableOptions, newValues);

					// Update table
					table.updateRow(sourceRow);
				}

			} else {
				ResultSet srs = null;

				try {
					// Issue query
					String sourceName = selectQuery.getFrom().getName();
					// The source name is passed as both table name and owner. When the session
					// holds that table, this call also sets lastResult.
					srs = openTable(sourceName, sourceName, null);
					Column[] scolumns = srs.getColumns();

					// Get destination columns
					Column[] dcolumns;
					boolean internal = this.internalQuery;
					try {
						// Destination columns are read with internalQuery set, so the lookup goes
						// to the database rather than to a session table.
						this.internalQuery = true;
						dcolumns = getColumns(null, null, tableName, null);
					} finally {
						this.internalQuery = internal;
					}

					// Prepare merge data
					Hashtable primaryKeys = new Hashtable();
					Hashtable columnResolver = new Hashtable();
					int primaryKeyCount = 0;
					// Pairs each destination column with the first source column of the same name,
					// ignoring case. Key columns are recorded separately. With destination columns
					// Id (key) and Name, and source columns ID, Name and Extra, both are paired,
					// Extra is ignored, and the key count is 1 with 1 matched.
					for (Column dcolumn : dcolumns) {
						// Search matching column in source
						String dcName = dcolumn.getName();
						boolean isKey = dcolumn.isPrimaryKey();
						if (isKey)
							++primaryKeyCount;

						for (Column scolumn : scolumns) {
							if (!dcName.equalsIgnoreCase(scolumn.getName()))
								continue;

							if (isKey) {
								primaryKeys.put(scolumn, dcolumn);
							}

							columnResolver.put(scolumn, dcolumn);
							break;
						}
					}

					// Verify primary keys
					if (primaryKeyCount == 0 || primaryKeys.size() < primaryKeyCount) {
						throw new Exception("Key was not applied in batch update");
					}

					// Retrieve source data and index by primary key
					TreeMap sourceData = new TreeMap(new RowComparator());
					List sourceKeys = new ArrayList();
					while (srs.next()) {
						// Find key
						Map data = new LinkedHashMap();
						sourceKeys.clear();
						for (Column scolumn : scolumns) {
							Column dcolumn = (Column) columnResolver.get(scolumn);
							// A source column that the destination lacks is not merged.
							if (dcolumn == null)
								continue;
							// Large values are unwrapped to their content so they can be compared
							// and stored like ordinary values.
							Object value = srs.getValueAt(scolumn.getOrdinal(), dcolumn.getSourceIndex());
							if (value instanceof LargeValue) {
								value = ((LargeValue) value).getContent();
							}

							if (primaryKeys.containsKey(scolumn)) {
								sourceKeys.add(value);
							}

							data.put(dcolumn.getName(), value);
						}

						// If two source rows share a key, the later one replaces the earlier.
						sourceData.put(sourceKeys.toArray(), data);
					}

					// Apply merge
					while (rs.next()) {
						Row destinationRow = (Row) rs.getValue(0);

						// Find key
						sourceKeys.clear();
						// The lookup key is built from the destination row's values for the key
						// columns in the order of primaryKeys.values(). Destination rows without a
						// matching source key are left unchanged.
						for (Column dcolumn : (Collection<Column>) primaryKeys.values()) {
							Object value = destinationRow.get(dcolumn.getName());
							sourceKeys.add(value);
						}

						Object[] array = sourceKeys.toArray();
						Map found = (sourceData.containsKey(array)) ? (Map) sourceData.get(array) : null;
						if (found == null)
							continue;

						// Apply update
						for (Column scolumn : scolumns) {
							Column dcolumn = (Column) columnResolver.get(scolumn);
							if (dcolumn == null)
								continue;
							String cname = dcolumn.getName();
							Object val = found.get(cname);
							destinationRow.put(cname, val);
						}

						// Update
						table.updateRow(destinationRow);

						// Return result: the updated row, and the source values for the result info
						Object[] values = found.values().toArray();
						rows.add(destinationRow.values().toArray());
						if (lastResult != null)
							lastResult.setResultInfo(null, values);
					}
				} catch (Exception ex) {
					if (lastResult != null) {
						lastResult.setResultInfo(ex.getMessage(), null);
					} else {
						// With no session table to hold the failure, it goes to the caller.
						throw ex;
					}

				} finally {
					lastResult = null;
					if (srs != null)
						srs.close();
				}
			}

			ResultColumn[] columns = Columns.of(database.getColumns(tableName));
			return new ListResultSet(columns, rows);
		} finally {
			rs.close();
		}
	}

	/**
	 * Works like runUpdate. Without a source query, every row matched by the WHERE clause is
	 * deleted. With a source query, only destination rows whose key values appear in the source
	 * are deleted.
	 */
	private ResultSet runDelete(Delete deleteQuery, String tableName, Parameters parameters) throws Exception {
		TableDef table = getTableDef(tableName);
		ResultSet rs = selectAll(deleteQuery, tableName, parameters);

		List rows = new ArrayList();
		try {
			SelectStatement selectQuery = deleteQuery.getSource();
			if (selectQuery == null) {
				// Delete
				while (rs.next()) {
					Row sourceRow = (Row) rs.getValue(0);

					// Update table
					table.deleteRow(sourceRow);

					// Store result
					rows.add(sourceRow.values().toArray());
				}

			} else {
				ResultSet srs = null;

				try {
					// Issue query
					String sourceName = selectQuery.getFrom().getName();
					srs = openTable(sourceName, sourceName, null);
					Column[] scolumns = srs.getColumns();

					// Get destination columns
					Column[] dcolumns;
					boolean internal = this.internalQuery;
					try {
						this.internalQuery = true;
						dcolumns = getColumns(null, null, tableName, null);
					} finally {
						this.internalQuery = internal;
					}

					// Prepare delete data
					Hashtable primaryKeys = new Hashtable();
					Hashtable columnResolver = new Hashtable();
					int primaryKeyCount = 0;
					for (Column dcolumn : dcolumns) {
						// Search matching column in source
						String dcName = dcolumn.getName();
						boolean isKey = dcolumn.isPrimaryKey();
						if (isKey)
							++primaryKeyCount;

						for (Column scolumn : scolumns) {
							if (!dcName.equalsIgnoreCase(scolumn.getName()))
								continue;

							if (isKey) {
								primaryKeys.put(scolumn, dcolumn);
							}

							columnResolver.put(scolumn, dcolumn);
							break;
						}
					}

					// Verify primary keys
					if (primaryKeyCount == 0 || primaryKeys.size() < primaryKeyCount) {
						// The same key rules as a batch update apply: at least one key column, and
						// every key column found in the source.
						throw new Exception("Key was not applied in batch delete");
					}

					// Retrieve source data and index by primary key
					TreeMap sourceData = new TreeMap(new RowComparator());
					List sourceKeys = new ArrayList();
					while (srs.next()) {
						// Find key
						sourceKeys.clear();
						for (Column scolumn : scolumns) {
							if (primaryKeys.containsKey(scolumn)) {
								Column dcolumn = (Column) columnResolver.get(scolumn);
								Object value = srs.getValueAt(scolumn.getOrdinal(), dcolumn.getSourceIndex());
								sourceKeys.add(value);
							}
						}

						// Only the keys matter for a delete, so every entry maps to null and the
						// check uses containsKey.
						sourceData.put(sourceKeys.toArray(), null);
					}

					// Apply delete
					while (rs.next()) {
						Row destinationRow = (Row) rs.getValue(0);

						// Find key
						sourceKeys.clear();
						for (Column dcolumn : (Collection<Column>) primaryKeys.values()) {
							Object value = destinationRow.get(dcolumn.getName());
							sourceKeys.add(value);
						}

						Object[] array = sourceKeys.toArray();
						if (!sourceData.containsKey(array))
							continue;

						// Delete
						table.deleteRow(destinationRow);

						// Return result
						Object[] values = destinationRow.values().toArray();
						rows.add(values);
						if (lastResult != null)
							lastResult.setResultInfo(null, values);
					}
				} catch (Exception ex) {
					if (lastResult != null) {
						lastResult.setResultInfo(ex.getMessage(), null);
					} else {
						// With no session table to hold the failure, it goes to the caller.
						throw ex;
					}
				} finally {
					lastResult = null;
					if (srs != null)
						srs.close();
				}
			}

			ResultColumn[] columns = Columns.of(database.getColumns(tableName));
			return new ListResultSet(columns, rows);
		} finally {
			if (rs != null)
				rs.close();
		}
	}

	private ResultSet runCreateTable(CreateTable createTable, String tableName, ArrayList tableOptions,
			Parameters parameters) throws Exception {
		Database db = database.openDatabase(true);
		List rows = new ArrayList();
		List columns = new ArrayList();

		// Define columns
		for (ColumnDef columnDef : createTable.getColumns()) {
			FieldType fieldType = toFieldType(columnDef.typeName);
			// A missing or unparsable size becomes 0, which selects the type's fixed size or its
			// default variable size.
			int size = Strings.toInt(columnDef.size, 0);

			ColumnBuilder colBuilder = new ColumnBuilder(columnDef.name, fieldType);
			if (size == 0) {
				if (!fieldType.isVariableLength()) {
					size = fieldType.getFixedSize();
				} else {
					size = fieldType.getVariableSize();
				}
			}

			if (fieldType.equals(FieldType.TEXT) || fieldType.equals(FieldType.MEMO)) {
				// Text sizes are scaled by the type's character width. With a width of 2, a
				// declared TEXT(50) gets a size of 100.
				size *= fieldType.getCharWidth();
			}

			// NUMERIC columns get a precision instead of a size: the declared one, else the maximum
			// less the default precision.
			if (fieldType.equals(FieldType.NUMERIC)) {
				byte defaultPrecision = colBuilder.getPrecision();
				// The declared size string is parsed again as the precision, so a size of 0 from
				// the line above does not apply here. When no size is declared, the precision
				// falls back to the maximum minus the builder's default.
				colBuilder.setPrecision(Strings.toInt(columnDef.size, fieldType.getMaxPrecision() - defaultPrecision));
			} else {
				colBuilder.setSize(size);
			}

			boolean autoIncrement = Strings.matches(columnDef.extra, "AUTOINCREMENT");
			colBuilder.setAutoIncrement(autoIncrement);

			columns.add(colBuilder);
		}

		// Create table
		new TableBuilder(tableName).columns(columns).create(db);

		// Return message
		rows.add(new Object[] { "CREATED TABLE", tableName });
		// DDL statements return a single row pairing the action with the table name, for example
		// {"CREATED TABLE", "Orders"}.
		return new ListResultSet(getActionColumns(), rows);
	}

	private ResultColumn[] getActionColumns() {
		// Two VARCHAR columns of length 2000, Action and Tip, shared by the CREATE TABLE and DROP
		// TABLE results.
		ResultColumn action = new ResultColumn(-1, "", "", "", "", "Action", "Action", Types.VARCHAR, 0, 2000, 0, 0, false, false,
				false, true, true, false, false, null, null, null);
		ResultColumn message = new ResultColumn(-1, "", "", "", "", "Tip", "Tip", Types.VARCHAR, 0, 2000, 0, 0, false, false, false,
				true, true, false, false, null, null, null);
		return new ResultColumn[] { action, message };
	}

	/**
	 * Names are tested in the order shown and the first match wins. A name that matches none of
	 * them stops table creation with an exception.
	 */
	private FieldType toFieldType(String typeName) throws Exception {
		if (Strings.matches(typeName, "TEXT")) {
			return FieldType.TEXT;

		} else if (Strings.matches(typeName, "MEMO")) {
			return FieldType.MEMO;

		} else if (Strings.matches(typeName, "LONG")) {
			return FieldType.LONG;

		} else if (Strings.matches(typeName, "GUID")) {
			return FieldType.GUID;

		} else if (Strings.matches(typeName, "BOOL")) {
			return FieldType.BOOL;

		} else if (Strings.matches(typeName, "DOUBLE")) {
			return FieldType.DOUBLE;

		} else if (Strings.matches(typeName, "FLOAT")) {
			return FieldType.FLOAT;

		} else if (Strings.matches(typeName, "NUMERIC")) {
			return FieldType.NUMERIC;

		} else if (Strings.matches(typeName, "INT")) {
			return FieldType.INT;

		} else if (Strings.matches(typeName, "MONEY")) {
			return FieldType.MONEY;

		} else if (Strings.matches(typeName, "BYTE")) {
			return FieldType.BYTE;

		} else if (Strings.matches(typeName, "BINARY")) {
			return FieldType.BINARY;

		} else if (Strings.matches(typeName, "DATETIME")) {
			return FieldType.DATETIME;

		} else {
			throw new Exception("Unknown data type: " + typeName);
		}
	}

	private ResultSet runDropTable(DropTable query, String tableName, ArrayList tableOptions, Parameters parameters)
			throws Exception {
		Database db = database.openDatabase(true);

		// The source's database is closed right after the drop. The database field itself stays
		// set.
		db.dropTable(tableName);

		// Close
		database.closeDatabase();

		List rows = new ArrayList();

		// Return message
		rows.add(new Object[] { "DROPPED TABLE", tableName });
		return new ListResultSet(getActionColumns(), rows);
	}

	/**
	 * Real tables are tried first. Only when no table has the name does the method search the
	 * stored views, and the first view whose name matches, ignoring case, is used.
	 */
	private ResultSet openTableOrQuery(Database db, String tableName, String owner, List tableOptions) throws Exception {
		boolean includeMSys = Strings.toBoolean(connection.getSetting("IncludeMSysTables"), false);

		TableDef table = db.findTable(tableName, includeMSys);
		if (table != null) {
			return new ColumnHelper(table, owner, tableOptions, this.database.getOptions());
		}

		List ls = database.listViews();
		for (Iterator it = ls.iterator(); it.hasNext();) {
			TableInfo view = (TableInfo) it.next();
			if (!tableName.equalsIgnoreCase(view.getName()))
				continue;

			String sql = view.getSql();
			if (Strings.isEmpty(sql))
				throw new Exception("Query sentence could not be retrieved.");

			sql = Strings.trim(sql);
			// One trailing semicolon is removed so that the stored query text can be parsed as a
			// single statement.
			if (sql.length() > 0 && sql.charAt(sql.length() - 1) == ';')
				sql = sql.substring(0, sql.length() - 1);

			SqlParser parser = SqlParser.parse(sql, new ParseListener());
			if (parser.error != null)
				throw parser.error;

			boolean distinct = false;
			StatementType type = parser.getStatementType();
			if (type == StatementType.SELECT) {
				SelectStatement select = parser.getSelect();
				Expression top = select.getTop();
				if (top != null) {
					ConstantValue value = top.getValue();
					// A TOP expression whose text matches DISTINCTROW marks the result as
					// distinct. It is passed to QueryResultSet instead of acting as a row limit.
					distinct = value != null && Strings.matches("DISTINCTROW", value.getText(""));
				}
			}

			// Bind
			Binder binder = new Binder(((Session) connection));
			NormalizationOptions options = normalizationOptions();
			SqlParser.resolve(parser, connection, binder, options);

			// Reissue
			Query query = new Query(parser, 1);
			// The bound view query runs through the head of the session's statement chain, so
			// wrapping statements see it as an ordinary query.
			ResultSet rs = ((Session) connection).getHead().executeQuery(prepare(query), null, 0);

			return new QueryResultSet(tableName, owner, rs, distinct);
		}

		throw new Exception("Table or view with name '" + tableName + "' does not exist.");
	}

	private NormalizationOptions normalizationOptions() {
		String[] options = (String[]) connection.getSetting(SettingKey.NormalizationOptions);
		return NormalizationOptions.parse(options);
	}

	/**
	 * Builds one row array sized to all table columns, with each value placed at its column's
	 * ordinal. Columns missing from the options stay null. Counter columns whose size maps to 2000
	 * are skipped without consuming a value, so value n goes to the n-th option that is not
	 * skipped.
	 */
	private void addRow(Row sourceRow, List rows, TableDef table, ArrayList tableOptions, List newValues)
			throws Exception {
		List columns = table.getColumns();
		Object[] result = new Object[columns.size()];

		int n = 0;
		for (Iterator it = tableOptions.iterator(); it.hasNext();) {
			String[] values = (String[]) it.next();
			String colName = values[0];
			ColumnMeta colMeta = table.getColumn(colName);
			int colSize = ColumnHelper.sizeOf(colMeta.getType());
			if (colSize == 2000 && colMeta.getType().equals(FieldType.COUNTER))
				continue;

			String name = colMeta.getName();
			int idx = colMeta.getOrdinal();

			Object value = newValues.get(n);
			if (value instanceof LargeValue) {
				value = ((LargeValue) value).getContent();
			}

			// For updates, the same value is also written into the existing Row, which the caller
			// then stores with updateRow.
			if (sourceRow != null)
				sourceRow.put(name, value);

			result[idx] = value;

			++n;
		}

		rows.add(result);
	}

	@Override
	public void refreshTables() throws Exception {
		// If no database was open before this call, getTables opens one through ensureOpen and it
		// is released again afterwards. An already open database is left open.
		boolean temporary = (database == null);
		getTables(null, null, null, new String[] { "TABLE" });
		if (temporary)
			releaseDatabase();
	}

	@Override
	public void ensureOpen() throws Exception {
		if (database != null)
			return;
		database = new AccessDatabaseSource(connection, this);
	}

	@Override
	public void releaseDatabase() throws Exception {
		// After this runs, the next ensureOpen creates a new source.
		if (database != null)
			database.closeDatabase();
		database = null;
	}

	@Override
	public Statement getWrapped() throws Exception {
		return null;
	}

	@Override
	public void clearCache(PreparedStatement statement) throws Exception {}

	// Orders key arrays by a hash built from their elements, then by their text
	class RowComparator implements Comparator<Object[]> {

		private RowComparator() {}

		/**
		 * Builds each key's hash as h = 32*h + elementHash, starting from 1, with int overflow
		 * wrapping. Larger hashes sort first. For [5] and [3] the hashes are 37 and 35, so [5]
		 * comes before [3]. Iteration uses a's length, so keys are expected to have the same
		 * length.
		 */
		public int compareRows(Object[] a, Object[] b) {
			int aval = 1, bval = 1;
			int prime = 31;
			for (int i = 0; i < a.length; ++i) {
				Object sa = a[i];
				Object sb = b[i];
				// A null element contributes 0 to the hash.
				aval += prime * aval + (sa == null ? 0 : sa.hashCode());
				bval += prime * bval + (sb == null ? 0 : sb.hashCode());
			}

			// Keys with equal hashes are told apart by their text.
			return aval != bval ? Integer.compare(bval, aval) : Arrays.toString(a).compareTo(Arrays.toString(b));
		}

		@Override
		public int compare(Object[] a, Object[] b) {
			return compareRows(a, b);
		}
	}

	class ListResultSet implements ResultSet {

		private List<Object[]> rows;
		private ResultColumn[] columns;
		/**
		 * Starts at -1, before the first row. next and previous clamp the cursor to the range -1
		 * to rows.size(), so stepping past either end reports no row.
		 */
		private int cursor = -1;

		public ListResultSet(ResultColumn[] columns, List<Object[]> rows) {
			this.rows = rows;
			this.columns = columns;
		}

		private boolean isOnRow() {
			return cursor >= 0 && cursor < rows.size();
		}

		private boolean hasColumn(int idx) {
			// Column bounds are taken from the first row's length, so an empty list has no valid
			// column.
			return rows.size() > 0 && idx >= 0 && idx < rows.get(0).length;
		}

		@Override
		public void setListener(Listener listener) {}

		@Override
		public boolean previous() throws Exception {
			--cursor;
			if (cursor < 0)
				cursor = -1;
			return isOnRow();
		}

		@Override
		public boolean next() throws Exception {
			++cursor;
			if (cursor >= rows.size())
				cursor = rows.size();
			return isOnRow();
		}

		@Override
		public boolean absolute(int n) throws Exception {
			// Any n of zero or less moves to the first row. A positive n leaves the cursor where
			// it is.
			if (n <= 0)
				cursor = 0;
			return isOnRow();
		}

		@Override
		public void close() throws Exception {}

		@Override
		public Column[] getColumns() throws Exception {
			return columns;
		}

		@Override
		public Object getValue(int idx) throws Exception {
			return (isOnRow() && hasColumn(idx)) ? rows.get(cursor)[idx] : null;
		}

		@Override
		public Object getValueAt(int ridx, int cidx) throws Exception {
			// Reads the current row at index ridx, using the same checks as getValue.
			return getValue(ridx);
		}

		@Override
		public int getColumnCount() {
			return columns.length;
		}

		@Override
		public int getRowCount() {
			return rows.size();
		}
	}

	class TableResultSet implements ResultSet {

		private Table tables;
		private ResultSet delegate;

		/**
		 * Opening the session tables is part of construction, so a TableResultSet exists only
		 * after that open succeeds.
		 */
		public TableResultSet(Table tables, ResultSet delegate) throws Exception {
			this.tables = tables;
			this.delegate = delegate;
			this.tables.open();
		}

		@Override
		public void setListener(Listener listener) {}

		@Override
		public boolean previous() throws Exception {
			return delegate.previous();
		}

		@Override
		public boolean next() throws Exception {
			return delegate.next();
		}

		@Override
		public boolean absolute(int n) throws Exception {
			return delegate.absolute(n);
		}

		@Override
		public void close() throws Exception {
			delegate.close();
		}

		@Override
		public Column[] getColumns() throws Exception {
			return delegate.getColumns();
		}

		@Override
		public Object getValue(int idx) throws Exception {
			return delegate.getValue(idx);
		}

		@Override
		public Object getValueAt(int ridx, int cidx) throws Exception {
			return delegate.getValueAt(ridx, cidx);
		}

		@Override
		public int getColumnCount() {
			return delegate.getColumnCount();
		}

		@Override
		public int getRowCount() throws Exception {
			return delegate.getRowCount();
		}

		/**
		 * Success is recorded when the message is empty. Column values are added only on success,
		 * when values is non-empty and holds a value for every column. Each value is stored under
		 * its normalized column name, and null values are stored as null. The result is then put
		 * into the table under "LastResultInfo".
		 */
		public void setResultInfo(String message, Object[] values) throws Exception {
			Properties result = Context.getCurrent();
			boolean success = Strings.isEmpty(message);
			if (success) {
				result.set("Success", "True");
			} else {
				result.set("ErrorMessage", message);
				result.set("Success", "False");
			}

			if (success && values != null) {
				Column[] columns = getColumns();
				if (values.length > 0 && values.length >= columns.length) {
					for (Column scolumn : columns) {
						// Each value is read at its column's ordinal, so values must follow the
						// column order of the result set. The length check above keeps that index
						// in range.
						Object value = values[scolumn.getOrdinal()];
						String key = Strings.normalizeName(scolumn.getName());

						String scVal = null;
						if (value != null)
							scVal = value.toString();

						result.set(key, scVal);
					}
				}
			}

			// Each call writes the context properties under the same key, so later results replace
			// earlier ones.
			tables.put("LastResultInfo", result);
		}
	}

	/**
	 * Exports the single named table to fileName. The overwrite flag is passed through to the
	 * export.
	 */
	public void addOption(String tableName, String fileName, boolean overwrite) throws Exception {
		List tables = new ArrayList();
		tables.add(tableName);

		ensureOpen();
		database.exportTables(tables, fileName, overwrite);
	}
}
