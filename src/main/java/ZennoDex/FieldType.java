/*
 * Maps each Access column type to the Jackcess DataType it is stored as, and answers size
 * questions by asking that DataType. of() classifies a Jackcess column, and it tells autonumber
 * LONG columns apart as COUNTER.
 */
package ZennoDex;

import com.healthmarketscience.jackcess.DataType;

/**
 * The column types of Access files; COUNTER is an autonumber LONG.
 */
public enum FieldType {
	/**
	 * LONG and COUNTER share DataType.LONG, so the data type alone cannot tell them apart.
	 */
	TEXT( DataType.TEXT ), MEMO( DataType.MEMO ), LONG( DataType.LONG ), COUNTER( DataType.LONG ),
	GUID( DataType.GUID ), BOOL( DataType.BOOLEAN ), DOUBLE( DataType.DOUBLE ), FLOAT( DataType.FLOAT ),
	NUMERIC( DataType.NUMERIC ), INT( DataType.INT ), MONEY( DataType.MONEY ), BYTE( DataType.BYTE ),
	BINARY( DataType.BINARY ), DATETIME( DataType.SHORT_DATE_TIME ), OLE( DataType.OLE ),
	BIG_INT( DataType.BIG_INT ), EXT_DATETIME( DataType.EXT_DATE_TIME ), COMPLEX( DataType.COMPLEX_TYPE ),
	OTHER( DataType.UNKNOWN_0D );

	final DataType dataType;

	FieldType( DataType dataType ) {
		this.dataType = dataType;
	}

	/** The type of a column. */
	static FieldType of( com.healthmarketscience.jackcess.Column column ) {
		// Autonumber is checked first; otherwise an autonumber LONG column would be found as LONG
		// by the loop.
		if ( column.isAutoNumber() && column.getType() == DataType.LONG ) {
			return COUNTER;
		}
		for ( FieldType type : values() ) {
			// COUNTER is skipped, so a plain LONG column maps to LONG; the first match in
			// declaration order wins, and a column with no match becomes OTHER.
			if ( type.dataType == column.getType() && type != COUNTER ) {
				return type;
			}
		}
		return OTHER;
	}

	public boolean isVariableLength() {
		return dataType.isVariableLength();
	}

	/** The size in bytes of a fixed-size type. */
	public int getFixedSize() {
		return dataType.getFixedSize();
	}

	/** The default size of a variable-size type, in characters for text. */
	public int getVariableSize() {
		// toUnitSize converts the default size into units of getCharWidth, which for text are
		// characters.
		return dataType.toUnitSize( dataType.getDefaultSize() );
	}

	/** The bytes of one character. */
	public int getCharWidth() {
		return dataType.getUnitSize();
	}

	public byte getMaxPrecision() {
		// The Jackcess value is narrowed to a byte.
		return (byte)dataType.getMaxPrecision();
	}
}
