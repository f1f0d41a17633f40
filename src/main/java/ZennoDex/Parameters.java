/*
 * An ordered list of parameter values. add returns the list, so new Parameters().add("a",
 * 1).add("b", 2) builds it in one expression.
 */
package ZennoDex;

import java.util.ArrayList;

/**
 * The parameter values of a statement.
 */
public class Parameters extends ArrayList<Parameter> {

	/** Adds a value and returns these parameters. */
	public Parameters add( String name, Object value ) {
		add( new Parameter( name, value ) );
		return this;
	}
}
