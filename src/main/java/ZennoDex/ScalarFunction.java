/*
 * Base for SQL functions. A subclass fixes its name, result type and argument range in the
 * constructor and computes its value in evaluate, where it can call checkArguments and isNull.
 * Each function object has its own ValueConverter.
 */
package ZennoDex;

/**
 * A SQL function that computes one value from its arguments.
 */
public abstract class ScalarFunction {

	/** Converts the arguments. */
	protected final ValueConverter converter = new ValueConverter();

	private final String name;
	private final int sqlType;
	private final int minArgs;
	private final int maxArgs;

	/**
	 * @param name    The name the function is called by.
	 * @param sqlType The java.sql.Types type of its result.
	 * @param minArgs The fewest arguments it takes.
	 * @param maxArgs The most arguments it takes.
	 */
	protected ScalarFunction( String name, int sqlType, int minArgs, int maxArgs ) {
		this.name = name;
		this.sqlType = sqlType;
		this.minArgs = minArgs;
		this.maxArgs = maxArgs;
	}

	/** The name the function is called by. */
	public String getName() {
		return name;
	}

	/**
	 * Computes the function's value.
	 */
	public abstract Object evaluate( ExecutionContext context, Object[] parameters ) throws Exception;

	/**
	 * Fails when the number of arguments is outside the function's range.
	 */
	protected void checkArguments( Object[] parameters ) {
		// A null array counts as zero arguments, so a function with minArgs 0 accepts it.
		int count = parameters == null ? 0 : parameters.length;
		if ( count < minArgs || count > maxArgs ) {
			// A function with range 1 to 3 called with 4 arguments gets a message filled with its
			// name, 1, 3 and 4.
			throw ErrorFactory.create( "Function", "{0} takes {1} to {2} arguments, not {3}.",
					new Object[] { name, minArgs, maxArgs, count } );
		}
	}

	/** Whether an argument is SQL NULL. */
	protected boolean isNull( Object value ) {
		// Only a Java null counts as SQL NULL here.
		return value == null;
	}
}
