/*
 * Drains a ResultSet from its current cursor position into a list of value arrays and wraps the
 * list in a ResultTable, optionally dropping repeated rows.
 */
package ZennoDex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Copies the rows of a result into memory.
 */
public class ResultBuilder {

	/** Drops rows that repeat an earlier one. */
	public static final int DISTINCT = 1;

	private final ResultSet source;
	private final Column[] columns;
	/**
	 * A bit set of options, of which only DISTINCT is read.
	 */
	private int flags;

	/**
	 * @param columns The columns of the copy, null for the source's.
	 */
	public ResultBuilder( ResultSet source, Column[] columns ) {
		this.source = source;
		this.columns = columns;
	}

	/**
	 * Replaces any earlier flags rather than adding to them, and returns this so calls can be
	 * chained.
	 */
	public ResultBuilder setFlags( int flags ) {
		this.flags = flags;
		return this;
	}

	/** Reads the source's remaining rows. */
	public ResultTable build() throws Exception {
		List<Object[]> rows = new ArrayList<Object[]>();
		Set<List<Object>> seen = new HashSet<List<Object>>();
		// Copying starts wherever the source's cursor is, so rows already passed are not copied.
		while ( source.next() ) {
			Object[] row = new Object[source.getColumnCount()];
			for ( int i = 0; i < row.length; i++ ) {
				row[i] = source.getValue( i );
			}
			// Rows are compared as lists of values, so {1, "a"} read twice keeps only the first;
			// HashSet.add returns false for the repeat.
			if ( (flags & DISTINCT) == 0 || seen.add( Arrays.asList( row ) ) ) {
				rows.add( row );
			}
		}
		return new ResultTable( columns == null ? source.getColumns() : columns, rows );
	}
}
