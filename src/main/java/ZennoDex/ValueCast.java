package ZennoDex;

/**
 * Casts a column's value for output.
 */
public interface ValueCast {
	/** The value cast by the column's attributes. */
	public Object cast( Object columnData, ColumnAttributes columnAttr ) throws Exception;
}
