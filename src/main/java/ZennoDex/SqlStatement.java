/*
 * Base of the parsed statements. Subclasses override the type and, where they have them, the WHERE
 * condition, the assignments and the rewrite. The defaults give no condition, an empty list and a
 * rewrite that does nothing.
 */
package ZennoDex;

import java.util.Collections;
import java.util.List;

/**
 * A parsed SQL statement.
 */
public abstract class SqlStatement {

	/** The kind of statement. */
	public abstract StatementType getType();

	/** The WHERE condition, or null. */
	public Expression getWhere() {
		return null;
	}

	/** The column and value pairs the statement writes. */
	public List<Assignment> getAssignments() {
		return Collections.emptyList();
	}

	/** Replaces each of its expressions with what the rewriter makes of it. */
	void rewrite( ExpressionRewriter rewriter ) throws Exception {
	}
}
