/*
 * Gives cursor access to rows of values: next, previous and absolute move the cursor, and the
 * getValue methods read the current row by column index.
 */
package ZennoDex;

/**
 * Rows with a cursor that starts before the first row.
 */
public interface ResultSet {

	public void setListener( Listener listener );

	/**
	 * Each move reports whether the cursor now rests on a row.
	 */
	public boolean previous() throws Exception;

	public boolean next() throws Exception;

	/** Moves to the n-th row; 0 or less is before the first. */
	public boolean absolute( int n ) throws Exception;

	public void close() throws Exception;

	public Column[] getColumns() throws Exception;

	/** The value of the column at that index in the current row. */
	public Object getValue( int index ) throws Exception;

	/** The value of the column at the first index in the current row. */
	public Object getValueAt( int index, int sourceIndex ) throws Exception;

	public int getColumnCount();

	public int getRowCount() throws Exception;
}
