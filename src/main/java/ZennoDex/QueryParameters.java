/*
 * Pairs parameter names with parameter values by their position in the two arrays.
 */
package ZennoDex;

/**
 * The names of a query's parameters and their values.
 */
public class QueryParameters {

	private final String[] names;
	private final Object[] values;

	public QueryParameters( String[] names, Object[] values ) {
		this.names = names;
		this.values = values;
	}

	/** The values by name; a name without a value, or a value without a name, fails. */
	public Parameters getValues() {
		// For example, two names with three values throw "2 parameter names for 3 values."
		if ( names.length != values.length ) {
			throw new QueryException( names.length + " parameter names for " + values.length + " values." );
		}
		// A new Parameters object is built on every call.
		Parameters parameters = new Parameters();
		for ( int i = 0; i < names.length; i++ ) {
			parameters.add( names[i], values[i] );
		}
		return parameters;
	}
}
