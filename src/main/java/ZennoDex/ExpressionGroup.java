/*
 * Holds a comma-separated list in parentheses; the array is kept as given, and ExpressionRewriter
 * replaces its elements in place.
 */
package ZennoDex;

/**
 * Expressions in parentheses, separated by commas.
 */
public class ExpressionGroup extends Expression {

	private final Expression[] items;

	public ExpressionGroup( Expression[] items ) {
		this.items = items;
	}

	public Expression[] getItems() {
		return items;
	}
}
