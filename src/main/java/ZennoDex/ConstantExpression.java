/*
 * Wraps a ConstantValue as an expression; the text constructor lets ConstantValue.of choose the
 * type and the Java value.
 */
package ZennoDex;

/**
 * A literal, or the name of a column or table (kind NAME; parts of a qualified name are joined
 * with '.').
 */
public class ConstantExpression extends Expression {

	private final ConstantValue value;

	public ConstantExpression( ConstantValue value ) {
		this.value = value;
	}

	public ConstantExpression( ConstantKind kind, String text ) {
		this( ConstantValue.of( kind, text ) );
	}

	@Override
	public ConstantValue getValue() {
		return value;
	}

	/** Whether it is a literal rather than a name. */
	public boolean isLiteral() {
		// Every kind except NAME counts, so a NULL constant is a literal too.
		return value.getKind() != ConstantKind.NAME;
	}

	public boolean isNull() {
		return value.getKind() == ConstantKind.NULL;
	}
}
