/*
 * Immutable pair of a ValueType and the raw value; neither is checked for null.
 */
package ZennoDex;

/**
 * A value with its type.
 */
public class TypedValue {

	private final ValueType type;
	private final Object value;

	public TypedValue( ValueType type, Object value ) {
		this.type = type;
		this.value = value;
	}

	public ValueType getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}
}
