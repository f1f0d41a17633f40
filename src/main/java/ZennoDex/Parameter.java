/*
 * Pairs a parameter name with its value; neither can change once made.
 */
package ZennoDex;

/**
 * A named value for a parameter of a statement.
 */
public class Parameter {

	private final String name;
	private final Object value;

	public Parameter( String name, Object value ) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}
}
