/*
 * Collects the name, columns and key flags of a new index in a Jackcess IndexBuilder, which other
 * classes of the package read through the builder field.
 */
package ZennoDex;

/**
 * Defines an index of a new table.
 */
public class IndexBuilder {

	final com.healthmarketscience.jackcess.IndexBuilder builder;

	public IndexBuilder( String name ) {
		builder = new com.healthmarketscience.jackcess.IndexBuilder( name );
	}

	public void addColumn( boolean ascending, String column ) {
		// Each call adds one column after those already added, in the given direction.
		builder.addColumns( ascending, column );
	}

	public void setPrimaryKey() {
		builder.setPrimaryKey();
	}

	public void setUnique() {
		builder.setUnique();
	}
}
