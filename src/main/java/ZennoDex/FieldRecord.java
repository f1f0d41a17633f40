/*
 * Stores up to 16 values in fixed numbered slots, with null meaning unset. It also offers helpers
 * that read stored objects as long or boolean with a fallback, and that map signed longs to
 * zig-zag form.
 */
package ZennoDex;

/**
 * A record of numbered field slots, each unset until a value is put in it.
 */
public abstract class FieldRecord {

	/**
	 * Indexes run from 0 to 15; any other index throws ArrayIndexOutOfBoundsException.
	 */
	private final Object[] fields = new Object[16];

	/** The value in the slot, or null when it is unset. */
	protected Object getField( int index ) {
		return fields[index];
	}

	protected void setField( Object value, int index ) {
		fields[index] = value;
	}

	/** Whether a value was put in the slot. */
	protected boolean isFieldSet( int index ) {
		// Setting a slot to null makes it unset again.
		return fields[index] != null;
	}

	protected long asLong( Object value, long fallback ) {
		return value instanceof Number ? ((Number)value).longValue() : fallback;
	}

	protected boolean asBoolean( Object value, boolean fallback ) {
		return value instanceof Boolean ? (Boolean)value : fallback;
	}

	protected Object boxLong( long value ) {
		return value;
	}

	protected Object boxBoolean( boolean value ) {
		return value;
	}

	/** A signed value as it is stored in a bit field: zig-zag, so small magnitudes stay small. */
	protected long encodeValue( long value ) {
		// Zig-zag maps 0, -1, 1, -2 to 0, 1, 2, 3: for -1, the shift gives -2, the sign gives -1,
		// and -2 ^ -1 is 1.
		return (value << 1) ^ (value >> 63);
	}
}
