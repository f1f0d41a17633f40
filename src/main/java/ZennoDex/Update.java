/*
 * Parsed form of UPDATE, with fields filled directly by code in the same package. rewrite passes
 * each assigned value and then the WHERE condition through an ExpressionRewriter and stores the
 * results in place.
 */
package ZennoDex;

import java.util.ArrayList;
import java.util.List;

/**
 * UPDATE table SET column = value, ... [FROM source] [WHERE ...]
 */
public class Update extends SqlStatement {

	TableReference table;
	final List<Assignment> assignments = new ArrayList<Assignment>();
	SelectStatement source;
	Expression where;

	@Override
	public StatementType getType() {
		return StatementType.UPDATE;
	}

	public TableReference getTable() {
		return table;
	}

	@Override
	public List<Assignment> getAssignments() {
		return assignments;
	}

	/** SELECT * FROM the source of FROM, or null. */
	public SelectStatement getSource() {
		return source;
	}

	@Override
	public Expression getWhere() {
		return where;
	}

	@Override
	void rewrite( ExpressionRewriter rewriter ) throws Exception {
		for ( Assignment assignment : assignments ) {
			// Assignments are rewritten in list order before the condition. visitCondition is
			// called even when where is null.
			assignment.setValue( rewriter.visit( assignment.getValue() ) );
		}
		where = rewriter.visitCondition( where );
	}
}
