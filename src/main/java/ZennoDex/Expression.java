/*
 * Base of the expression tree: carries the AS alias that a select list gives a node, and prints
 * any node as SQL through a fresh default ExpressionFormatter.
 */
package ZennoDex;

/**
 * A node of a parsed SQL expression.
 */
public abstract class Expression {

	private String alias;

	/** The constant value of the node, or null when it is no constant. */
	public ConstantValue getValue() {
		// Only subclasses that hold a constant return a value here; ExpressionFormatter reads
		// constant nodes through this method.
		return null;
	}

	/** The name given to the expression in a select list with AS, or null. */
	public String getAlias() {
		return alias;
	}

	public void setAlias( String alias ) {
		this.alias = alias;
	}

	/** The expression as SQL. */
	@Override
	public String toString() {
		// A new default formatter is used on every call, so a formatter set on a Formatter never
		// affects toString.
		return new ExpressionFormatter().formatExpression( this );
	}
}
