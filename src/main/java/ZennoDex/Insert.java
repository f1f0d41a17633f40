/*
 * Holds a parsed INSERT: the target table, an optional column list, and either VALUES expressions
 * or a source SELECT. getAssignments pairs values with columns by position. rewrite lets an
 * ExpressionRewriter replace the values and the SELECT's expressions.
 */
package ZennoDex;

import java.util.ArrayList;
import java.util.List;

/**
 * INSERT INTO table [(columns)] VALUES (values) | SELECT ...
 */
public class Insert extends SqlStatement {

	TableReference table;
	List<String> columns = new ArrayList<String>();
	final List<Expression> values = new ArrayList<Expression>();
	SelectStatement select;

	@Override
	public StatementType getType() {
		return StatementType.INSERT;
	}

	public TableReference getTable() {
		return table;
	}

	/** The column list; empty when the statement names none. */
	public List<String> getColumns() {
		return columns;
	}

	void setColumns( List<String> columns ) {
		// getAssignments and Formatter call methods on this list, so passing null makes them throw
		// NullPointerException.
		this.columns = columns;
	}

	/** The SELECT that gives the rows, or null for VALUES. */
	public SelectStatement getSelect() {
		return select;
	}

	/** The values paired with the columns in order; a column is null when the list names none. */
	@Override
	public List<Assignment> getAssignments() {
		List<Assignment> assignments = new ArrayList<Assignment>();
		for ( int i = 0; i < values.size(); i++ ) {
			// Values beyond the column list get a null column, so columns a with values 1, 2 give
			// (a, 1) and (null, 2).
			assignments.add( new Assignment( i < columns.size() ? columns.get( i ) : null, values.get( i ) ) );
		}
		return assignments;
	}

	@Override
	void rewrite( ExpressionRewriter rewriter ) throws Exception {
		for ( int i = 0; i < values.size(); i++ ) {
			// Values are visited as plain values, not as conditions.
			values.set( i, rewriter.visit( values.get( i ) ) );
		}
		if ( select != null ) {
			select.rewrite( rewriter );
		}
	}
}
