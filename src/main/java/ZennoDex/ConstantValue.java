/*
 * Holds a constant's kind, its java.sql.Types type, its Java value and its written text. The
 * public constructor derives the kind from the type, while of derives the type and value from the
 * kind and text.
 */
package ZennoDex;

import java.math.BigDecimal;
import java.sql.Types;

/**
 * The value of a constant with its java.sql.Types type.
 */
public class ConstantValue {

	private final ConstantKind kind;
	private final int sqlType;
	private final Object value;
	private final String text;

	/**
	 * @param sqlType The java.sql.Types type, which gives the kind.
	 * @param value   The value.
	 * @param text    The text the value was written as, or null.
	 */
	public ConstantValue( int sqlType, Object value, String text ) {
		this( kindOf( sqlType ), sqlType, value, text );
	}

	ConstantValue( ConstantKind kind, int sqlType, Object value, String text ) {
		this.kind = kind;
		this.sqlType = sqlType;
		this.value = value;
		this.text = text;
	}

	/** The constant written as text: a number, a string's content, TRUE/FALSE, NULL or a name. */
	static ConstantValue of( ConstantKind kind, String text ) {
		switch ( kind ) {
			case NUMBER:
				// Text that is not a number makes BigDecimal throw NumberFormatException.
				BigDecimal number = new BigDecimal( text );
				// Only plain digit strings below 2^31 become INTEGER. "42" gives Integer 42, while
				// "2147483648", "-5" and "1.5" each give a DECIMAL BigDecimal.
				if ( text.matches( "\\d+" ) && number.toBigInteger().bitLength() < 32 ) {
					return new ConstantValue( kind, Types.INTEGER, number.intValue(), text );
				}
				return new ConstantValue( kind, Types.DECIMAL, number, text );
			case STRING:
				return new ConstantValue( kind, Types.VARCHAR, text, text );
			case BOOLEAN:
				// Boolean.valueOf gives true only for "true" in any case, so any other text is
				// false; the stored text is upper-cased.
				return new ConstantValue( kind, Types.BOOLEAN, Boolean.valueOf( text ), text.toUpperCase() );
			case NULL:
				return new ConstantValue( kind, Types.NULL, null, "NULL" );
			default:
				return new ConstantValue( kind, Types.OTHER, text, text );
		}
	}

	/**
	 * Types not listed here, dates among them, count as NUMBER.
	 */
	private static ConstantKind kindOf( int sqlType ) {
		switch ( sqlType ) {
			case Types.NULL:
				return ConstantKind.NULL;
			case Types.BOOLEAN:
			case Types.BIT:
				return ConstantKind.BOOLEAN;
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.NCHAR:
			case Types.NVARCHAR:
			case Types.LONGVARCHAR:
				return ConstantKind.STRING;
			default:
				return ConstantKind.NUMBER;
		}
	}

	public ConstantKind getKind() {
		return kind;
	}

	/** The java.sql.Types type. */
	public int getSqlType() {
		return sqlType;
	}

	public Object getValue() {
		return value;
	}

	/** The value as a boolean, or the fallback when it is none. */
	public Boolean toBoolean( boolean fallback ) {
		return Strings.toBoolean( value, fallback );
	}

	/** The text of the value, or the fallback when it has none. */
	public String getText( String fallback ) {
		// The written text wins over the value, so a number keeps its original spelling, such as
		// "1.50".
		if ( text != null ) {
			return text;
		}
		return value == null ? fallback : value.toString();
	}
}
