/*
 * Wraps a Jackcess table and hands out this package's views of it: ColumnMeta for columns,
 * IndexDef for indexes and a Cursor.Builder for reading rows. Writes go straight to the Jackcess
 * table. These cover rows copied from another table and keyed by column name, new rows as value
 * arrays in column order, and updates and deletes of rows that were read from this table.
 */
package ZennoDex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.healthmarketscience.jackcess.Table;

/**
 * A table of an Access file.
 */
public class TableDef {

	private final Table table;

	TableDef( Table table ) {
		this.table = table;
	}

	Table jackcess() {
		return table;
	}

	public String getName() {
		return table.getName();
	}

	public List<ColumnMeta> getColumns() {
		List<ColumnMeta> columns = new ArrayList<ColumnMeta>();
		for ( com.healthmarketscience.jackcess.Column column : table.getColumns() ) {
			// Every call builds a new list of new wrappers, so changing the list leaves the table
			// alone.
			columns.add( new ColumnMeta( column ) );
		}
		return columns;
	}

	/** The column of that name; a missing one fails. */
	public ColumnMeta getColumn( String name ) {
		// No check happens here; a name the table lacks fails inside the wrapper or Jackcess.
		return new ColumnMeta( table.getColumn( name ) );
	}

	public List<IndexDef> getIndexes() {
		List<IndexDef> indexes = new ArrayList<IndexDef>();
		for ( com.healthmarketscience.jackcess.Index index : table.getIndexes() ) {
			indexes.add( new IndexDef( index ) );
		}
		return indexes;
	}

	/** Makes cursors over the rows. */
	public Cursor.Builder getCursorBuilder() {
		return new Cursor.Builder( table );
	}

	public int getRowCount() {
		return table.getRowCount();
	}

	/** Adds rows read from another table, matched by column name, keeping autonumber values. */
	public void addRows( List<? extends RowData> rows ) throws IOException {
		List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
		for ( RowData row : rows ) {
			maps.add( row.row );
		}
		// Allowing autonumber inserts lets copied rows keep their ID values, so gaps such as 1, 3,
		// 4, 5 survive a copy. The setting stays on for this Table object afterwards.
		table.setAllowAutoNumberInsert( true );
		table.addRowsFromMaps( maps );
	}

	/** Adds rows of values in column order; the same arrays come back with autonumbers filled. */
	public List<Object[]> writeRows( List<Object[]> rows ) throws IOException {
		// The returned list is a new ArrayList over the rows Jackcess gives back.
		return new ArrayList<Object[]>( table.addRows( rows ) );
	}

	/** Writes a row read from this table after its values were changed. */
	public void updateRow( Row row ) throws IOException {
		table.updateRow( row.row );
	}

	public void deleteRow( Row row ) throws IOException {
		table.deleteRow( row.row );
	}
}
