/*
 * Holds the parts of a parsed DELETE (the target table, the optional source of a second FROM and
 * the WHERE condition) and lets a rewriter replace the condition.
 */
package ZennoDex;

/**
 * DELETE FROM table [FROM source] [WHERE ...]
 */
public class Delete extends SqlStatement {

	TableReference table;
	SelectStatement source;
	Expression where;

	@Override
	public StatementType getType() {
		return StatementType.DELETE;
	}

	public TableReference getTable() {
		return table;
	}

	/** SELECT * FROM the source of the second FROM, or null. */
	public SelectStatement getSource() {
		return source;
	}

	@Override
	public Expression getWhere() {
		return where;
	}

	@Override
	void rewrite( ExpressionRewriter rewriter ) throws Exception {
		where = rewriter.visitCondition( where );
	}
}
