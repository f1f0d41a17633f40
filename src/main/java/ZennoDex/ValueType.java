package ZennoDex;

/**
 * The types of typed values.
 */
public enum ValueType {
	/** A date and time. */
	DATETIME
}
