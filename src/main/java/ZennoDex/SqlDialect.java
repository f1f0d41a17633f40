/*
 * Base for target-database dialects: subclasses state which features, types and identifier quoting
 * the database has, and render parsed statements as its SQL. Per-connection behaviour comes from
 * forOptions, which builds a fresh dialect through newInstance and gives it the connection's
 * options, leaving this dialect unchanged. A dialect made any other way keeps
 * ConnectionOptions.DEFAULT.
 */
package ZennoDex;

import java.sql.SQLException;
import java.util.List;

/**
 * What a target database's SQL needs: its identifiers, types, values and statements.
 */
public abstract class SqlDialect {

	/**
	 * Read here only by replaceInvalidDatesWithNull.
	 */
	private ConnectionOptions options = ConnectionOptions.DEFAULT;

	public abstract TypeMapper getTypeMapper();

	public abstract String getDriverClassName();

	/** Whether the database reads LIMIT itself. */
	public abstract boolean supportsLimit();

	public abstract boolean supportsMerge();

	public abstract boolean supportsBoolean();

	/** The String.format pattern of a delimited identifier. */
	public abstract String getIdentifierFormat();

	/** A new dialect of the same kind. */
	protected abstract SqlDialect newInstance();

	/** The type a value of the given java.sql.Types type is written as. */
	public abstract int mapSqlType( int sqlType );

	/** The value fit for the target type. */
	public abstract Object convertValue( Object value, int targetType ) throws SQLException;

	/** The parsed statement as the database's SQL. */
	public abstract String toSql( SqlParser parser ) throws Exception;

	/** A statement that merges the source table's rows into the table by the key columns. */
	public abstract String buildMergeStatement( String tableName, String srcTableName, List<String> colNames,
			int[] keyIndexes ) throws Exception;

	public abstract String getVersion() throws Exception;

	public abstract String delimitIdentifier( String name );

	/** A dialect of the same kind for the options of a connection. */
	public SqlDialect forOptions( ConnectionOptions options ) {
		// Setting the options on a new instance keeps a shared dialect's options from changing
		// under other connections.
		SqlDialect dialect = newInstance();
		dialect.options = options;
		return dialect;
	}

	/** The identifier as the database reads it. */
	public String quoteIdentifier( String name ) {
		// Subclasses may override this, and the expression formatter follows whatever it returns.
		return delimitIdentifier( name );
	}

	/** Prints expressions with the dialect's identifiers. */
	public ExpressionFormatter getExpressionFormatter() {
		// Makes a new formatter on each call; it calls back into this dialect, so an overridden
		// quoteIdentifier applies.
		return new ExpressionFormatter() {
			@Override
			public String formatIdentifier( String name ) {
				return quoteIdentifier( name );
			}
		};
	}

	/** Whether a date outside the database's range becomes null instead of failing. */
	public boolean replaceInvalidDatesWithNull() {
		// Comes from the options given to forOptions, or from ConnectionOptions.DEFAULT otherwise.
		return options.isReplaceInvalidDatesWithNull();
	}
}
