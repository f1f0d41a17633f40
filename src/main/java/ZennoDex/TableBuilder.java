/*
 * Wraps the Jackcess TableBuilder. It collects column and index definitions taken from this
 * package's ColumnBuilder and IndexBuilder. toTable then writes the table into the Jackcess file
 * behind the given Database and returns it as a TableDef; create does the same and drops the
 * result.
 */
package ZennoDex;

import java.io.IOException;
import java.util.List;

/**
 * Defines a new table.
 */
public class TableBuilder {

	private final com.healthmarketscience.jackcess.TableBuilder builder;

	public TableBuilder( String name ) {
		builder = new com.healthmarketscience.jackcess.TableBuilder( name );
	}

	public void addColumns( List<ColumnBuilder> columns ) {
		// Columns are added in list order, which becomes their order in the table.
		for ( ColumnBuilder column : columns ) {
			builder.addColumn( column.builder );
		}
	}

	/** Adds the columns and returns this builder. */
	public TableBuilder columns( List<ColumnBuilder> columns ) {
		addColumns( columns );
		return this;
	}

	public void addIndex( IndexBuilder index ) {
		builder.addIndex( index.builder );
	}

	/** Creates the table in the file. */
	public TableDef toTable( Database db ) throws IOException {
		return new TableDef( builder.toTable( db.jackcess() ) );
	}

	/** Creates the table in the file. */
	public void create( Database db ) throws IOException {
		toTable( db );
	}
}
