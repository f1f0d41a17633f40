/*
 * Holds one binary condition of a parsed statement: AND and OR join two conditions, and the other
 * operators compare two values. The operands can be replaced after parsing, while the operator and
 * the modifiers stay as built.
 */
package ZennoDex;

/**
 * Two operands and an operator: =, &lt;&gt;, &lt;, &gt;, &lt;=, &gt;=, LIKE, IS, AND, OR, or
 * PREDICT TRUE, which holds when its function operand does. The leading modifier stands before
 * the operator (NOT LIKE), the trailing one after it (IS NOT).
 */
public class Comparison extends Predicate {

	private Expression left;
	private final String leadingModifier;
	private final String operator;
	private Expression right;
	private final String trailingModifier;

	public Comparison( Expression left, String leadingModifier, String operator, Expression right,
			String trailingModifier ) {
		this.left = left;
		this.leadingModifier = leadingModifier;
		this.operator = operator;
		this.right = right;
		this.trailingModifier = trailingModifier;
	}

	public Expression getLeft() {
		return left;
	}

	public void setLeft( Expression left ) {
		this.left = left;
	}

	public String getLeadingModifier() {
		return leadingModifier;
	}

	public String getOperator() {
		return operator;
	}

	public Expression getRight() {
		return right;
	}

	public void setRight( Expression right ) {
		this.right = right;
	}

	public String getTrailingModifier() {
		return trailingModifier;
	}

	/** Whether the operator joins two conditions (AND, OR). */
	public boolean isLogical() {
		// The comparison is case-sensitive, so an operator stored as "and" does not count as
		// logical.
		return "AND".equals( operator ) || "OR".equals( operator );
	}
}
