/*
 * Describes a result column: its name, its positions in result rows and source rows, and whether
 * it belongs to the key.
 */
package ZennoDex;

/**
 * A column of a result.
 */
public interface Column {

	public String getName();

	/** Its index in the result's rows. */
	public int getOrdinal();

	/** Its index in the rows of the table it comes from. */
	public int getSourceIndex();

	public boolean isPrimaryKey();
}
