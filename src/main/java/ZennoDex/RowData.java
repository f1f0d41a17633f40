/*
 * Holds the Jackcess row that subclasses such as Row read and change.
 */
package ZennoDex;

/**
 * A row read from a table.
 */
public class RowData {

	/** The Jackcess row: its values by column name, in column order. */
	final com.healthmarketscience.jackcess.Row row;

	RowData( com.healthmarketscience.jackcess.Row row ) {
		this.row = row;
	}
}
