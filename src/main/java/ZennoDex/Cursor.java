/*
 * Wraps a Jackcess cursor so callers can step through rows in both directions, with each row
 * wrapped in this package's Row. Builder makes a new cursor over a Jackcess table each time
 * toCursor is called.
 */
package ZennoDex;

import java.io.IOException;

import com.healthmarketscience.jackcess.CursorBuilder;
import com.healthmarketscience.jackcess.Table;

/**
 * Reads the rows of a table in order.
 */
public class Cursor {

	private final com.healthmarketscience.jackcess.Cursor cursor;

	Cursor( com.healthmarketscience.jackcess.Cursor cursor ) {
		this.cursor = cursor;
	}

	/** The next row, or null after the last. */
	public Row nextRow() throws IOException {
		com.healthmarketscience.jackcess.Row row = cursor.getNextRow();
		// Each call wraps a new Row, so two calls never return the same object.
		return row == null ? null : new Row( row );
	}

	/** The row before, or null before the first. */
	public Row previousRow() throws IOException {
		com.healthmarketscience.jackcess.Row row = cursor.getPreviousRow();
		return row == null ? null : new Row( row );
	}

	/** Goes back before the first row. */
	public void beforeFirst() {
		// After this, nextRow returns the first row again.
		cursor.beforeFirst();
	}

	/** Makes cursors over a table. */
	public static class Builder {

		private final Table table;

		Builder( Table table ) {
			this.table = table;
		}

		public Cursor toCursor() throws IOException {
			return new Cursor( CursorBuilder.createCursor( table ) );
		}
	}
}
