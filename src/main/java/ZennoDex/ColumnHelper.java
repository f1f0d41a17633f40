/*
 * Presents an Access table as a result. The constructor picks and orders the columns and describes
 * them. A cursor, made on the first call to next, walks the rows, and getValue reads the current
 * row by column. A null entry in the selection stands for the row column, whose value is the
 * current row itself.
 */
package ZennoDex;

import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The rows of an Access table with the requested columns. The column "_!row!_" is the row
 * itself, which can be updated or deleted in place.
 */
public class ColumnHelper implements ResultSet {

	/** The name of the column whose value is the row itself. */
	static final String ROW = "_!row!_";

	private final TableDef table;
	private final List<ColumnMeta> selected = new ArrayList<ColumnMeta>();
	private final Column[] columns;
	private final ConnectionOptions options;
	private Cursor cursor;
	private Row current;

	/**
	 * @param tableOptions String[]{column name} entries; null, or an entry "*", for all columns.
	 *                     Names of no column are passed over.
	 */
	public ColumnHelper( TableDef table, String owner, List tableOptions, ConnectionOptions options ) throws Exception {
		this.table = table;
		this.options = options;
		List<ColumnMeta> all = table.getColumns();
		List<String> names = new ArrayList<String>();
		// A null option list counts as empty here, and the check below then selects every column.
		for ( Object option : tableOptions == null ? new ArrayList<Object>() : tableOptions ) {
			names.add( ((String[])option)[0] );
		}
		// All columns come first, in table order, then named columns not yet selected, so "*,
		// Name" lists Name once. The row column is added again each time it is named.
		if ( tableOptions == null || names.contains( "*" ) ) {
			selected.addAll( all );
		}
		for ( String name : names ) {
			// Names match columns ignoring case; a name that matches no column adds nothing.
			for ( ColumnMeta meta : all ) {
				if ( meta.getName().equalsIgnoreCase( name ) && !selected.contains( meta ) ) {
					selected.add( meta );
				}
			}
			if ( name.equals( ROW ) ) {
				selected.add( null );
			}
		}
		Set<String> keys = new HashSet<String>();
		// Collects the names of the primary-key index's columns, so that each result column can
		// report key membership. This check uses the exact name.
		for ( IndexDef index : table.getIndexes() ) {
			if ( index.isPrimaryKey() ) {
				for ( IndexBase.IndexColumn column : index.getIndexColumns() ) {
					keys.add( column.getColumnName() );
				}
			}
		}
		columns = new Column[selected.size()];
		for ( int i = 0; i < columns.length; i++ ) {
			ColumnMeta meta = selected.get( i );
			// The row column gets type JAVA_OBJECT. GUID columns report Types.CHAR, and every
			// other column reports its Jackcess SQL type.
			columns[i] = meta == null ? ResultColumn.of( i, ROW, Types.JAVA_OBJECT )
					: new ResultColumn( i, "Main", "Access", table.getName(), meta.getName(), meta.getName(), meta.getName(),
							meta.getType() == FieldType.GUID ? Types.CHAR : meta.column.getSQLType(), meta.getOrdinal(),
							sizeOf( meta.getType() ), meta.column.getPrecision(), meta.column.getScale(), keys.contains( meta.getName() ),
							meta.column.isAutoNumber(), false, true, true, false, false, null, null, null );
		}
	}

	/** The display size of a column of the type; 2000 for types without one of their own. */
	public static int sizeOf( FieldType type ) {
		switch ( type ) {
			case TEXT:
				return 255;
			case MEMO:
				return 65535;
			case BYTE:
				return 3;
			case INT:
				return 6;
			case LONG:
				return 11;
			case BOOL:
				return 5;
			case FLOAT:
			case DOUBLE:
				return 24;
			case MONEY:
			case NUMERIC:
				return 30;
			case DATETIME:
				return 19;
			case GUID:
				return 38;
			case BINARY:
				return 510;
			default:
				return 2000;
		}
	}

	@Override
	public void setListener( Listener listener ) {
	}

	@Override
	public boolean previous() throws Exception {
		// Before the first next there is no cursor, so previous reports no row.
		current = cursor == null ? null : cursor.previousRow();
		return current != null;
	}

	@Override
	public boolean next() throws Exception {
		// The cursor is made on first use, so building the helper reads no rows.
		if ( cursor == null ) {
			cursor = table.getCursorBuilder().toCursor();
		}
		current = cursor.nextRow();
		return current != null;
	}

	@Override
	public boolean absolute( int n ) throws Exception {
		if ( cursor != null ) {
			// Rewinds, then steps forward n rows: absolute(3) makes the third row current. An n of
			// zero or less, or past the last row, leaves no current row and returns false.
			cursor.beforeFirst();
		}
		current = null;
		for ( int i = 0; i < n; i++ ) {
			next();
		}
		return current != null;
	}

	@Override
	public void close() {
		// Once the cursor is dropped, the next call to next starts again at the first row.
		cursor = null;
		current = null;
	}

	@Override
	public Column[] getColumns() {
		return columns;
	}

	/** The value, with dates as Timestamps (in GMT when the options say so). */
	@Override
	public Object getValue( int index ) {
		if ( current == null ) {
			return null;
		}
		if ( selected.get( index ) == null ) {
			return current;
		}
		Object value = current.get( selected.get( index ).getName() );
		if ( value instanceof LocalDateTime ) {
			LocalDateTime date = (LocalDateTime)value;
			if ( options != null && options.isConvertDateTimeToGmt() ) {
				// Reads the local time in this machine's zone and expresses it in UTC: in a zone
				// two hours ahead, 10:00 becomes 08:00.
				date = date.atZone( ZoneId.systemDefault() ).withZoneSameInstant( ZoneOffset.UTC ).toLocalDateTime();
			}
			return Timestamp.valueOf( date );
		}
		return value;
	}

	@Override
	public Object getValueAt( int index, int sourceIndex ) {
		// The source index is ignored; the value is found by result index alone.
		return getValue( index );
	}

	@Override
	public int getColumnCount() {
		return columns.length;
	}

	@Override
	public int getRowCount() {
		// Counts every row of the table, wherever the cursor stands.
		return table.getRowCount();
	}
}
