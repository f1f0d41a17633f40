/*
 * Wraps a Jackcess column, giving its name, its index in the table's rows, and its type as this
 * package's FieldType.
 */
package ZennoDex;

import com.healthmarketscience.jackcess.Column;

/**
 * A column of an Access table.
 */
public class ColumnMeta {

	final Column column;

	ColumnMeta( Column column ) {
		this.column = column;
	}

	public String getName() {
		return column.getName();
	}

	/** The position of its value in a row's values. */
	public int getOrdinal() {
		return column.getColumnIndex();
	}

	public FieldType getType() {
		return FieldType.of( column );
	}
}
