/*
 * Keeps a parameter reference under the name as written; evaluation looks up its value by that
 * name.
 */
package ZennoDex;

/**
 * A parameter: @name, ?name or ?.
 */
public class ParameterExpression extends Expression {

	private final String name;

	public ParameterExpression( String name ) {
		this.name = name;
	}

	/** The name with its prefix. */
	public String getName() {
		return name;
	}
}
