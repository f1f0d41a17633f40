/*
 * Serves a fixed list of value arrays through the ResultSet cursor. The cursor runs from -1,
 * before the first row, to rows.size(), after the last, and every move clamps it into that range.
 */
package ZennoDex;

import java.util.List;

/**
 * Rows held in memory.
 */
public class ResultTable implements ResultSet {

	private final Column[] columns;
	private final List<Object[]> rows;
	private int cursor = -1;

	public ResultTable( Column[] columns, List<Object[]> rows ) {
		this.columns = columns;
		this.rows = rows;
	}

	/** A table over the columns and rows of another. */
	protected ResultTable( ResultTable other ) {
		// Shares the other table's column array and row list; only the cursor starts again at -1.
		this( other.columns, other.rows );
	}

	/** The rows, each its values in column order. */
	public List<Object[]> getRows() {
		return rows;
	}

	private boolean isOnRow() {
		return cursor >= 0 && cursor < rows.size();
	}

	@Override
	public void setListener( Listener listener ) {
	}

	@Override
	public boolean previous() {
		cursor = Math.max( cursor - 1, -1 );
		return isOnRow();
	}

	@Override
	public boolean next() {
		cursor = Math.min( cursor + 1, rows.size() );
		return isOnRow();
	}

	@Override
	public boolean absolute( int n ) {
		// With three rows, absolute(2) sets cursor 1, the second row, while absolute(5) clamps to
		// 3, after the last row, and returns false.
		cursor = n <= 0 ? -1 : Math.min( n - 1, rows.size() );
		return isOnRow();
	}

	@Override
	public void close() {
	}

	@Override
	public Column[] getColumns() {
		return columns;
	}

	@Override
	public Object getValue( int index ) {
		// Before the first row or after the last, this gives null instead of failing.
		return isOnRow() ? rows.get( cursor )[index] : null;
	}

	@Override
	public Object getValueAt( int index, int sourceIndex ) {
		// Values are read by index alone; sourceIndex has no effect here.
		return getValue( index );
	}

	@Override
	public int getColumnCount() {
		return columns.length;
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}
}
