/*
 * Prints whole statements as SQL: format(SqlStatement) picks the statement class, builds its
 * clauses and hands every expression and name to an ExpressionFormatter. The shared instance keeps
 * column type names as written, while create() returns one that maps them through a TypeMapper.
 * Swapping the ExpressionFormatter changes how names and expressions print.
 */
package ZennoDex;

import java.util.ArrayList;
import java.util.List;

/**
 * Prints statements as SQL.
 */
public class Formatter {

	/**
	 * With no mapper, CREATE TABLE prints each type name as written.
	 */
	private static final Formatter INSTANCE = new Formatter( null );

	private final TypeMapper typeMapper;
	/**
	 * Not final: setExpressionFormatter replaces it, and on the shared instance that changes the
	 * output for every caller of getInstance.
	 */
	private ExpressionFormatter expressionFormatter = new ExpressionFormatter();

	private Formatter( TypeMapper typeMapper ) {
		this.typeMapper = typeMapper;
	}

	/** The formatter whose SQL SqlParser reads again. */
	public static Formatter getInstance() {
		return INSTANCE;
	}

	/** A formatter that names column types by the mapper. */
	public static Formatter create( TypeMapper typeMapper ) {
		return new Formatter( typeMapper );
	}

	public void setExpressionFormatter( ExpressionFormatter expressionFormatter ) {
		this.expressionFormatter = expressionFormatter;
	}

	/** An expression as SQL; null gives "". */
	public String format( Expression expression ) {
		return expressionFormatter.formatExpression( expression );
	}

	/** A select list, each column with its alias. */
	public String formatColumns( List<Expression> columns ) {
		List<String> texts = new ArrayList<String>();
		for ( Expression column : columns ) {
			// Each alias goes through formatIdentifier, so column b with alias x y prints as b AS
			// [x y].
			texts.add( format( column ) + (column.getAlias() == null ? "" : " AS " + expressionFormatter.formatIdentifier( column.getAlias() )) );
		}
		return String.join( ", ", texts );
	}

	private String table( TableReference table ) {
		// An owner, when present, is printed before the name with a dot, and each is quoted
		// separately.
		return (table.getOwner() == null ? "" : expressionFormatter.formatIdentifier( table.getOwner() ) + ".")
				+ expressionFormatter.formatIdentifier( table.getName() );
	}

	private String where( Expression where ) {
		// A null condition prints nothing, so the clause is left out.
		return where == null ? "" : " WHERE " + format( where );
	}

	/** A statement as SQL. */
	public String format( SqlStatement statement ) {
		if ( statement instanceof SelectStatement ) {
			SelectStatement select = (SelectStatement)statement;
			StringBuilder text = new StringBuilder( "SELECT " );
			if ( select.isDistinct() ) {
				text.append( "DISTINCT " );
			}
			Expression top = select.getTop();
			if ( top != null ) {
				// A TOP given as a NAME constant prints its text as it stands, with no TOP word
				// added; any other expression prints as TOP followed by the expression.
				text.append( top.getValue() != null && top.getValue().getKind() == ConstantKind.NAME ? top.getValue().getText( "" ) : "TOP " + format( top ) ).append( ' ' );
			}
			// Only one FROM table is printed.
			text.append( formatColumns( select.getColumns() ) ).append( " FROM " ).append( table( select.getFrom() ) )
					.append( where( select.getWhere() ) );
			List<String> order = new ArrayList<String>();
			for ( OrderByItem item : select.getOrderBy() ) {
				// Ascending is the default and prints nothing; only Desc adds a word.
				order.add( format( item.getExpression() ) + (item.getSortOrder() == SortOrder.Desc ? " DESC" : "") );
			}
			if ( !order.isEmpty() ) {
				text.append( " ORDER BY " ).append( String.join( ", ", order ) );
			}
			// LIMIT and OFFSET, when set, follow ORDER BY in that order.
			if ( select.limit != null ) {
				text.append( " LIMIT " ).append( format( select.limit ) );
			}
			if ( select.offset != null ) {
				text.append( " OFFSET " ).append( format( select.offset ) );
			}
			return text.toString();
		}
		if ( statement instanceof Insert ) {
			Insert insert = (Insert)statement;
			List<String> columns = new ArrayList<String>();
			for ( String column : insert.getColumns() ) {
				columns.add( expressionFormatter.formatIdentifier( column ) );
			}
			// An empty column list is left out, and a SELECT source takes the place of VALUES,
			// whose items print through formatColumns.
			return "INSERT INTO " + table( insert.getTable() ) + (columns.isEmpty() ? "" : " (" + String.join( ", ", columns ) + ")")
					+ (insert.getSelect() != null ? " " + format( insert.getSelect() ) : " VALUES (" + formatColumns( insert.values ) + ")");
		}
		if ( statement instanceof Update ) {
			Update update = (Update)statement;
			List<String> sets = new ArrayList<String>();
			for ( Assignment assignment : update.getAssignments() ) {
				sets.add( expressionFormatter.formatIdentifier( assignment.getColumn() ) + " = " + format( assignment.getValue() ) );
			}
			return "UPDATE " + table( update.getTable() ) + " SET " + String.join( ", ", sets )
					+ (update.getSource() == null ? "" : " FROM " + table( update.getSource().getFrom() )) + where( update.getWhere() );
		}
		if ( statement instanceof Delete ) {
			Delete delete = (Delete)statement;
			return "DELETE FROM " + table( delete.getTable() )
					+ (delete.getSource() == null ? "" : " FROM " + table( delete.getSource().getFrom() )) + where( delete.getWhere() );
		}
		if ( statement instanceof CreateTable ) {
			CreateTable create = (CreateTable)statement;
			List<String> columns = new ArrayList<String>();
			for ( ColumnDef column : create.getColumns() ) {
				// Each column prints as its name, its type, an optional (size) and optional extra
				// text, for example Name TEXT(50) NOT NULL.
				columns.add( expressionFormatter.formatIdentifier( column.name ) + " "
						+ (typeMapper == null ? column.typeName : typeMapper.mapTypeName( column.typeName ))
						+ (column.size == null ? "" : "(" + column.size + ")") + (column.extra == null ? "" : " " + column.extra) );
			}
			return "CREATE TABLE " + table( create.getTable() ) + " (" + String.join( ", ", columns ) + ")";
		}
		// Any statement not matched above must be a DropTable; another class throws
		// ClassCastException.
		return "DROP TABLE " + table( ((DropTable)statement).getTable() );
	}
}
