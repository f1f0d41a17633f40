/*
 * Lets a caller read and change a table row's values by column name; put writes straight into the
 * wrapped Jackcess row.
 */
package ZennoDex;

import java.util.Collection;

/**
 * A row read from a table, whose values can be changed before it is written back.
 */
public class Row extends RowData {

	Row( com.healthmarketscience.jackcess.Row row ) {
		super( row );
	}

	public Object get( String column ) {
		return row.get( column );
	}

	public void put( String column, Object value ) {
		row.put( column, value );
	}

	/** The values in column order. */
	public Collection<Object> values() {
		return row.values();
	}
}
