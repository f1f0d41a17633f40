/*
 * Wraps a Jackcess column builder and passes each setting straight to it; the wrapped builder is
 * package-visible.
 */
package ZennoDex;

import java.io.IOException;

/**
 * Defines a column of a new table.
 */
public class ColumnBuilder {

	final com.healthmarketscience.jackcess.ColumnBuilder builder;

	public ColumnBuilder( String name ) {
		builder = new com.healthmarketscience.jackcess.ColumnBuilder( name );
	}

	public ColumnBuilder( String name, FieldType type ) {
		// Passes the FieldType's Jackcess data type to the builder together with the name.
		builder = new com.healthmarketscience.jackcess.ColumnBuilder( name, type.dataType );
	}

	/** Takes the type, size and other properties of an existing column. */
	public void copyFrom( ColumnMeta column ) throws IOException {
		// Copies the settings of the Jackcess column behind the ColumnMeta.
		builder.setFromColumn( column.column );
	}

	public byte getPrecision() {
		return builder.getPrecision();
	}

	public void setPrecision( int precision ) {
		builder.setPrecision( precision );
	}

	/** The size in bytes. */
	public void setSize( int size ) {
		builder.setLength( size );
	}

	public void setAutoIncrement( boolean autoIncrement ) {
		builder.setAutoNumber( autoIncrement );
	}
}
