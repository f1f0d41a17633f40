/*
 * Works out what a parsed statement touches. analyze() branches on the statement kind, gathers
 * column names and written value expressions into two lists, and records the target table last.
 * The two-argument analyze runs analyze() only while the table is still unset, then copies the
 * gathered columns and values into the caller's lists, so repeated calls append the same entries
 * again without walking the statement again.
 */
package ZennoDex;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the table a statement works on, the columns it uses and the values it writes.
 */
public class QueryAnalyzer {

	private final Query query;
	/**
	 * {table name, owner}; stays null until analyze() reaches its end, which also marks the
	 * analysis as done.
	 */
	private String[] tableOwner;
	private final List<String> columns = new ArrayList<String>();
	private final List<Expression> values = new ArrayList<Expression>();

	public QueryAnalyzer( Query query ) {
		this.query = query;
	}

	/**
	 * Analyzes the statement: for SELECT the columns it names ("*" for all), for INSERT its
	 * column list and values, for UPDATE the targets and values of SET.
	 */
	public void analyze() throws Exception {
		SqlStatement statement = query.getCompiled().getStatement();
		TableReference table;
		if ( statement instanceof SelectStatement ) {
			table = ((SelectStatement)statement).getFrom();
			new ExpressionRewriter() {
				@Override
				protected Expression visitExpression( Expression expression ) throws Exception {
					ConstantValue value = expression.getValue();
					if ( value != null && value.getKind() == ConstantKind.NAME ) {
						String name = value.getText( "" );
						// Keeps only the last part of a name: "o.Name" becomes "Name", "o.*"
						// becomes "*", and a name with no dot stays whole because lastIndexOf
						// gives -1.
						name = name.endsWith( "*" ) ? "*" : name.substring( name.lastIndexOf( '.' ) + 1 );
						// Each name is kept once, in the order it is first seen.
						if ( !columns.contains( name ) ) {
							columns.add( name );
						}
					}
					return super.visitExpression( expression );
				}
			}.rewrite( query.getCompiled() );
		}
		else if ( statement instanceof Insert ) {
			Insert insert = (Insert)statement;
			table = insert.getTable();
			columns.addAll( insert.getColumns() );
			// Stays empty for INSERT ... SELECT, because the parser fills values only from a
			// VALUES list.
			values.addAll( insert.values );
		}
		else if ( statement instanceof Update ) {
			table = ((Update)statement).getTable();
			// The column and the value at the same index come from one SET assignment.
			for ( Assignment assignment : statement.getAssignments() ) {
				columns.add( assignment.getColumn() );
				values.add( assignment.getValue() );
			}
		}
		else if ( statement instanceof Delete ) {
			table = ((Delete)statement).getTable();
		}
		else if ( statement instanceof CreateTable ) {
			table = ((CreateTable)statement).getTable();
		}
		else {
			// The parser makes only six statement kinds, so the one left here is DROP TABLE.
			table = ((DropTable)statement).getTable();
		}
		tableOwner = new String[] { table.getName(), table.getOwner() };
	}

	/**
	 * Adds a String[]{column name} entry per column the statement uses to tableOptions, and the
	 * matching value expressions to valueExpressions.
	 *
	 * @return {table, owner}
	 */
	public String[] analyze( ArrayList tableOptions, List valueExpressions ) throws Exception {
		if ( tableOwner == null ) {
			analyze();
		}
		for ( String column : columns ) {
			tableOptions.add( new String[] { column } );
		}
		valueExpressions.addAll( values );
		return tableOwner;
	}
}
