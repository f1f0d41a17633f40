package ZennoDex;

/**
 * A call of a function by name.
 */
public interface FunctionElement {
	/** The function's name. */
	public String getName();
}
