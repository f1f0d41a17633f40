/*
 * Runs a SELECT in two stages. The wrapped statement supplies the raw rows, and this class then
 * keeps the rows whose WHERE is true, sorts them and builds the output columns in memory. Each row
 * is a map keyed by upper-cased column names, which evaluate reads for every column reference.
 * Expressions follow SQL three-valued logic, with null as unknown. Parameters given to
 * executeQuery reach both stages, and those set beforehand serve one call only.
 */
package ZennoDex;

import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The head of a session's chain. It prepares statements (normalization, binding) and runs
 * SELECT on the rows of the wrapped statement: WHERE, ORDER BY, the select list with the SQL
 * functions, DISTINCT and TOP / LIMIT / OFFSET. Everything else goes to the wrapped statement.
 */
public class ProviderStatement implements Statement, ParameterizedQuery {

	/**
	 * Keyed by getName. evaluate looks up a call's name in upper case, and a name missing here
	 * fails as unknown.
	 */
	private static final Map<String, ScalarFunction> FUNCTIONS = new HashMap<String, ScalarFunction>();

	static {
		for ( ScalarFunction function : new ScalarFunction[] { new TruncFunction(), new DateWeekFunction() } ) {
			FUNCTIONS.put( function.getName(), function );
		}
	}

	private final Session session;
	private final Statement wrapped;
	private final ParserFilter filters;
	private Parameters pending;

	public ProviderStatement( Session session, Statement wrapped ) {
		this.session = session;
		this.wrapped = wrapped;
		// The chain is a single normalization step with no next step, logging through the
		// session's log.
		filters = new NormalizationFilter( null );
		filters.log = session.getLog();
	}

	@Override
	public PreparedStatement prepare( Query query ) throws Exception {
		// Normalization runs before binding, on the query's own parser. The result wraps the same
		// Query, with the session as its connection.
		new Binder( session ).bind( filters.apply( query.getCompiled() ) );
		return new ProviderPreparedStatement( session, query );
	}

	@Override
	public void setParameters( Parameters parameters ) {
		pending = parameters;
	}

	/** Runs the statement; given no parameters, it takes those set with setParameters, once. */
	@Override
	public ResultSet executeQuery( PreparedStatement statement, Parameters parameters, int fetchSize ) throws Exception {
		// Explicit parameters leave pending ones in place; a null takes them, so a second call
		// with null gets none.
		if ( parameters == null ) {
			parameters = pending;
			pending = null;
		}
		SqlStatement sql = statement.getQuery().getCompiled().getStatement();
		if ( !(sql instanceof SelectStatement) ) {
			return wrapped.executeQuery( statement, parameters, fetchSize );
		}
		SelectStatement select = (SelectStatement)sql;
		// The raw result is closed in the finally block, after every value has been copied out,
		// and also when evaluation throws.
		ResultSet raw = wrapped.executeQuery( statement, parameters, fetchSize );
		try {
			Column[] rawColumns = raw.getColumns();
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			while ( raw.next() ) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				for ( int i = 0; i < rawColumns.length; i++ ) {
					// Upper-casing makes lookups ignore case, so two columns differing only in
					// case share a key and the later value wins.
					row.put( rawColumns[i].getName().toUpperCase(), raw.getValue( i ) );
				}
				// A row is kept only when its WHERE counts as true; false and unknown both drop
				// it.
				if ( select.getWhere() == null || isTrue( evaluate( select.getWhere(), row, parameters ) ) ) {
					rows.add( row );
				}
			}
			if ( !select.getOrderBy().isEmpty() ) {
				rows = sort( rows, select.getOrderBy(), parameters );
			}
			return project( select, rawColumns, rows, parameters );
		}
		finally {
			raw.close();
		}
	}

	private List<Map<String, Object>> sort( List<Map<String, Object>> rows, List<OrderByItem> order,
			Parameters parameters ) throws Exception {
		// Each sort key is evaluated once per row instead of on every comparison. The map is keyed
		// by row content, and rows with equal content have equal keys anyway.
		final Map<Map<String, Object>, Object[]> keys = new HashMap<Map<String, Object>, Object[]>();
		for ( Map<String, Object> row : rows ) {
			Object[] key = new Object[order.size()];
			for ( int i = 0; i < key.length; i++ ) {
				key[i] = evaluate( order.get( i ).getExpression(), row, parameters );
			}
			keys.put( row, key );
		}
		List<Map<String, Object>> sorted = new ArrayList<Map<String, Object>>( rows );
		// List.sort is stable, so rows whose keys tie fully keep their read order. Example: with
		// ascending keys (null, 3) and (null, 5), the first items tie and 3 < 5 puts the first row
		// ahead.
		sorted.sort( ( a, b ) -> {
			for ( int i = 0; i < order.size(); i++ ) {
				int result = compare( keys.get( a )[i], keys.get( b )[i] );
				if ( result != 0 ) {
					// DESC negates the result, which also moves nulls from first to last.
					return order.get( i ).getSortOrder() == SortOrder.Desc ? -result : result;
				}
			}
			return 0;
		} );
		return sorted;
	}

	private ResultTable project( SelectStatement select, Column[] rawColumns, List<Map<String, Object>> rows,
			Parameters parameters ) throws Exception {
		List<Expression> expressions = new ArrayList<Expression>();
		List<ResultColumn> columns = new ArrayList<ResultColumn>();
		for ( Expression expression : select.getColumns() ) {
			ConstantValue value = expression.getValue();
			// Only a bare name can refer to raw columns. A name ending in '*', such as * or T.*,
			// takes every raw column except ColumnHelper.ROW under its own name and ignores any
			// alias. Any other name takes the columns equal to it ignoring case, or equal to its
			// last qualified part, so T.Price matches Price.
			String name = value != null && value.getKind() == ConstantKind.NAME ? value.getText( "" ) : null;
			boolean star = name != null && name.endsWith( "*" );
			// A star counts as matched even when no raw column qualifies, so it never becomes a
			// computed column.
			boolean matched = star;
			for ( Column column : rawColumns ) {
				boolean all = star && !column.getName().equals( ColumnHelper.ROW );
				if ( all || name != null && (column.getName().equalsIgnoreCase( name ) || name.toUpperCase().endsWith( "." + column.getName().toUpperCase() )) ) {
					String alias = all || expression.getAlias() == null ? column.getName() : expression.getAlias();
					// Each matched column moves to the next output index under its alias. Its
					// expression becomes a plain name, so the value is read back from the row. Raw
					// columns must be ResultColumn for this cast.
					columns.add( ((ResultColumn)column).moved( columns.size(), alias ) );
					expressions.add( new ConstantExpression( ConstantKind.NAME, column.getName() ) );
					matched = true;
				}
			}
			// Anything unmatched becomes a JAVA_OBJECT column named by its alias or its text. An
			// unmatched bare name then fails as an unknown column when evaluated.
			if ( !matched ) {
				String alias = expression.getAlias() == null ? expression.toString() : expression.getAlias();
				columns.add( ResultColumn.of( columns.size(), alias, Types.JAVA_OBJECT ) );
				expressions.add( expression );
			}
		}
		List<Object[]> result = new ArrayList<Object[]>();
		Set<List<Object>> seen = new HashSet<List<Object>>();
		int skip = select.getOffset();
		Expression top = select.getTop();
		// TOP gives the count when it is a parameter, converted to int with 0 as the default, or a
		// number constant; otherwise LIMIT does. A count of 0 or less means no limit.
		int limit = top instanceof ParameterExpression ? Strings.toInt( evaluate( top, null, parameters ), 0 )
				: top != null && top.getValue().getKind() == ConstantKind.NUMBER ? SelectStatement.numberOf( top ) : select.getLimit();
		for ( Map<String, Object> row : rows ) {
			Object[] values = new Object[expressions.size()];
			for ( int i = 0; i < values.length; i++ ) {
				values[i] = evaluate( expressions.get( i ), row, parameters );
			}
			// The || skips the decrement for duplicates, so OFFSET counts distinct rows. Example:
			// values 1, 1, 2, 3 with DISTINCT, OFFSET 1 and LIMIT 1 skip the first 1 by offset and
			// the second as a duplicate, keep 2, and stop at 3. Skipped rows are still evaluated.
			if ( select.isDistinct() && !seen.add( Arrays.asList( values ) ) || skip-- > 0 ) {
				continue;
			}
			// The limit is checked only once another row qualifies, so evaluation stops at the
			// first row beyond it.
			if ( limit > 0 && result.size() == limit ) {
				break;
			}
			result.add( values );
		}
		return new ResultTable( columns.toArray( new Column[columns.size()] ), result );
	}

	private static boolean isTrue( Object value ) {
		return Strings.toBoolean( value, false );
	}

	/** Orders nulls first, numbers by value, texts ignoring case, anything else by its order. */
	@SuppressWarnings( { "unchecked", "rawtypes" } )
	private static int compare( Object a, Object b ) {
		// Nulls come before any value, and two nulls are equal.
		if ( a == null || b == null ) {
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		// A number on either side compares both as BigDecimal, so 10 sorts after "9" and true,
		// which is -1, sorts before 0. Text that does not parse as a number throws
		// NumberFormatException.
		if ( a instanceof Number || b instanceof Number ) {
			return toNumber( a ).compareTo( toNumber( b ) );
		}
		// Otherwise text on either side compares both by toString ignoring case; any other values
		// must be Comparable with each other.
		if ( a instanceof String || b instanceof String ) {
			return a.toString().compareToIgnoreCase( b.toString() );
		}
		return ((Comparable)a).compareTo( b );
	}

	/** A value as a number; True is -1 and False 0, as in Access. */
	private static BigDecimal toNumber( Object value ) {
		// Other values go through toString, and BigDecimal.compareTo ignores scale, so "2.50" and
		// 2.5 compare equal.
		return value instanceof Boolean ? BigDecimal.valueOf( (Boolean)value ? -1 : 0 ) : new BigDecimal( value.toString() );
	}

	/** Null is unknown: a comparison with a null operand, and NOT of unknown, are unknown. */
	private Object evaluate( Expression expression, Map<String, Object> row, Parameters parameters ) throws Exception {
		// A missing expression, such as the operand of a searched CASE, gives null.
		if ( expression == null ) {
			return null;
		}
		if ( expression instanceof ParameterExpression ) {
			// The row is not read here, which lets TOP be evaluated without one.
			return AccessStatement.findParameter( ((ParameterExpression)expression).getName(), parameters ).getValue();
		}
		if ( expression instanceof ConstantExpression ) {
			ConstantValue value = expression.getValue();
			if ( value.getKind() != ConstantKind.NAME ) {
				return value.getValue();
			}
			// A name is looked up upper-cased, first whole and then after its last dot: T.Price
			// tries T.PRICE, then PRICE. A name with no dot is tried twice unchanged.
			String name = value.getText( "" ).toUpperCase();
			if ( !row.containsKey( name ) ) {
				name = name.substring( name.lastIndexOf( '.' ) + 1 );
			}
			if ( !row.containsKey( name ) ) {
				throw new Exception( "Unknown column '" + value.getText( "" ) + "'." );
			}
			return row.get( name );
		}
		if ( expression instanceof NotPredicate ) {
			Object operand = evaluate( ((NotPredicate)expression).getOperand(), row, parameters );
			return operand == null ? null : !isTrue( operand );
		}
		if ( expression instanceof Comparison ) {
			Comparison comparison = (Comparison)expression;
			String op = comparison.getOperator();
			// The left side is evaluated first for every operator, even where only the right is
			// used.
			Object left = evaluate( comparison.getLeft(), row, parameters );
			if ( op.equals( "PREDICT TRUE" ) ) {
				// The truth of the right side is used when it is a function call, otherwise that
				// of the left; the result is never null.
				return isTrue( comparison.getRight() instanceof FunctionCall ? evaluate( comparison.getRight(), row, parameters ) : left );
			}
			if ( op.equals( "AND" ) || op.equals( "OR" ) ) {
				// Unknown decides only where the other side does not: false AND x is false, true OR x is true.
				boolean and = op.equals( "AND" );
				if ( left != null && isTrue( left ) != and ) {
					return !and;
				}
				// The right side is evaluated only when the left does not decide. Example: for AND
				// with a null left, a false right gives false and a true right gives null.
				Object right = evaluate( comparison.getRight(), row, parameters );
				if ( right != null && isTrue( right ) != and ) {
					return !and;
				}
				return left == null || right == null ? null : and;
			}
			if ( op.equals( "IS" ) ) {
				// Only the nullness of the left side is tested, the right side is not evaluated,
				// and a trailing modifier inverts the result, so this is never unknown.
				return (left == null) != (comparison.getTrailingModifier() != null);
			}
			Object right = evaluate( comparison.getRight(), row, parameters );
			// LIKE and the ordered comparisons give unknown when either side is null.
			if ( left == null || right == null ) {
				return null;
			}
			if ( op.equals( "LIKE" ) ) {
				// SQL wildcards become those of Strings.matches, so 'ab%' is tried as ab*. A
				// leading modifier inverts the result.
				boolean like = Strings.matches( left.toString(), right.toString().replace( '%', '*' ).replace( '_', '?' ) );
				return like != (comparison.getLeadingModifier() != null);
			}
			int result = compare( left, right );
			// Any operator not listed below is taken as inequality.
			switch ( op ) {
				case "=":
					return result == 0;
				case "<":
					return result < 0;
				case ">":
					return result > 0;
				case "<=":
					return result <= 0;
				case ">=":
					return result >= 0;
				default:
					return result != 0;
			}
		}
		if ( !(expression instanceof FunctionCall) ) {
			throw new Exception( "Cannot evaluate " + expression + "." );
		}
		FunctionCall call = (FunctionCall)expression;
		List<Expression> args = call.getArguments();
		// The arguments are the operand, null for the searched form, then WHEN/THEN pairs, then an
		// optional ELSE. Example: with the six arguments x, 1, 'a', 2, 'b', 'c', pairs are tested
		// at 1 and 3, i stops at 5 and 'c' is the ELSE; with five arguments the result is null.
		if ( call.getName().equals( "CASE" ) ) {
			Object operand = evaluate( args.get( 0 ), row, parameters );
			int i = 1;
			for ( ; i + 1 < args.size(); i += 2 ) {
				Object when = evaluate( args.get( i ), row, parameters );
				// The searched form is chosen by the operand expression being absent, not by its
				// value being null. The simple form matches through compare and never on a null.
				// Only the chosen branch is evaluated.
				if ( args.get( 0 ) == null ? isTrue( when ) : operand != null && when != null && compare( operand, when ) == 0 ) {
					return evaluate( args.get( i + 1 ), row, parameters );
				}
			}
			return i < args.size() ? evaluate( args.get( i ), row, parameters ) : null;
		}
		// All other calls evaluate every argument first, left to right, with no short-circuit.
		Object[] values = new Object[args.size()];
		for ( int i = 0; i < values.length; i++ ) {
			values[i] = evaluate( args.get( i ), row, parameters );
		}
		if ( SqlParser.isOperator( call.getName() ) ) {
			return calculate( call.getName(), values );
		}
		ScalarFunction function = FUNCTIONS.get( call.getName().toUpperCase() );
		if ( function == null ) {
			throw new Exception( "Unknown function '" + call.getName() + "'." );
		}
		return function.evaluate( session, values );
	}

	/** Arithmetic on numbers; + joins texts. Null gives null. */
	private static Object calculate( String operator, Object[] values ) {
		if ( Arrays.asList( values ).contains( null ) ) {
			return null;
		}
		// A single value is negated whatever the operator, so 5 gives -5.
		if ( values.length == 1 ) {
			return new BigDecimal( values[0].toString() ).negate();
		}
		// + joins when either side is text: 'a' + 1 gives "a1", while 1 + 2 gives 3.
		if ( operator.equals( "+" ) && (values[0] instanceof String || values[1] instanceof String) ) {
			return values[0].toString() + values[1];
		}
		BigDecimal a = new BigDecimal( values[0].toString() );
		BigDecimal b = new BigDecimal( values[1].toString() );
		switch ( operator ) {
			case "+":
				return a.add( b );
			case "-":
				return a.subtract( b );
			case "*":
				return a.multiply( b );
			default:
				// Any operator other than +, - and * divides, rounded to 16 significant digits: 1
				// / 3 gives 0.3333333333333333. Dividing by zero throws ArithmeticException.
				return a.divide( b, MathContext.DECIMAL64 );
		}
	}

	@Override
	public Statement getWrapped() {
		return wrapped;
	}

	@Override
	public boolean isReadOnly() throws Exception {
		return wrapped.isReadOnly();
	}

	@Override
	public void setAutoCommit( boolean autoCommit ) throws Exception {
		wrapped.setAutoCommit( autoCommit );
	}

	@Override
	public void rollback() throws Exception {
		wrapped.rollback();
	}

	@Override
	public void commit() throws Exception {
		wrapped.commit();
	}

	@Override
	public void setFetchSize( int fetchSize ) throws Exception {
		wrapped.setFetchSize( fetchSize );
	}

	@Override
	public void flush() throws Exception {
		wrapped.flush();
	}

	@Override
	public CatalogInfo[] getCatalogs() throws Exception {
		return wrapped.getCatalogs();
	}

	@Override
	public SchemaInfo[] getSchemas( String catalog ) throws Exception {
		return wrapped.getSchemas( catalog );
	}

	@Override
	public TableInfo[] getTables( String catalog, String schema, String tablePattern, String[] tableTypes ) throws Exception {
		return wrapped.getTables( catalog, schema, tablePattern, tableTypes );
	}

	@Override
	public Column[] getColumns( String catalog, String schema, String tablePattern, String columnPattern ) throws Exception {
		return wrapped.getColumns( catalog, schema, tablePattern, columnPattern );
	}

	@Override
	public PrimaryKeyInfo[] getPrimaryKeys( String catalog, String schema, String table ) throws Exception {
		return wrapped.getPrimaryKeys( catalog, schema, table );
	}

	@Override
	public KeyRelationInfo[] getKeyRelations( String catalog, String schema, String table, int indexType ) throws Exception {
		return wrapped.getKeyRelations( catalog, schema, table, indexType );
	}

	@Override
	public IndexColumnInfo[] getIndexes( String catalog, String schema, String table ) throws Exception {
		return wrapped.getIndexes( catalog, schema, table );
	}

	@Override
	public PrivilegeInfo[] getPrivileges( String catalog, String schema, String table ) throws Exception {
		return wrapped.getPrivileges( catalog, schema, table );
	}

	@Override
	public VersionColumnInfo[] getVersionColumns( String catalog, String schema, String table ) throws Exception {
		return wrapped.getVersionColumns( catalog, schema, table );
	}

	@Override
	public GeneratedKeys getGeneratedKeys( PreparedStatement statement ) throws Exception {
		return wrapped.getGeneratedKeys( statement );
	}

	@Override
	public void refreshTables() throws Exception {
		wrapped.refreshTables();
	}

	@Override
	public void ensureOpen() throws Exception {
		wrapped.ensureOpen();
	}

	@Override
	public void releaseDatabase() throws Exception {
		wrapped.releaseDatabase();
	}

	@Override
	public void clearCache( PreparedStatement statement ) throws Exception {
		wrapped.clearCache( statement );
	}
}
