/*
 * Holds the parts of a call: its name, an optional owner, the argument list and optional leading
 * options, none of which can be reassigned. The argument list is stored as passed, so
 * ExpressionRewriter changes this call when it replaces elements through getArguments.
 * ExpressionFormatter reads the name to choose between CASE, operator and plain-call form.
 */
package ZennoDex;

/**
 * A function call: name(arguments), an operator applied to its operands (name "+", "-", "*",
 * "/"), or CASE, whose arguments are the operand (null for none), the WHEN and THEN pairs and
 * an optional ELSE value.
 */
public class FunctionCall extends Expression implements FunctionElement {

	private final String name;
	private final String owner;
	private final ExpressionList<Expression> arguments;
	private final String options;

	public FunctionCall( String name, String owner, ExpressionList<Expression> arguments, String options ) {
		this.name = name;
		this.owner = owner;
		this.arguments = arguments;
		this.options = options;
	}

	public FunctionCall( String name, String owner, ExpressionList<Expression> arguments ) {
		// A call with no options.
		this( name, owner, arguments, null );
	}

	public FunctionCall( String name, ExpressionList<Expression> arguments, String options ) {
		// A call with no owner.
		this( name, null, arguments, options );
	}

	@Override
	public String getName() {
		return name;
	}

	/** The schema the function belongs to, or null. */
	public String getOwner() {
		return owner;
	}

	public boolean hasOwner() {
		return owner != null;
	}

	public ExpressionList<Expression> getArguments() {
		return arguments;
	}

	/** A word before the arguments, such as DISTINCT, or null. */
	public String getOptions() {
		return options;
	}
}
