package ZennoDex;

/**
 * Turns one kind of function call into another expression when SQL is normalized.
 */
public interface ExpressionConverter {
	/** The expression that replaces the call. */
	public Expression convert( FunctionElement exp ) throws Exception;

	/** Whether this converter handles the call. */
	public boolean canConvert( FunctionElement e );
}
