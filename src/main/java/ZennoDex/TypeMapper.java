package ZennoDex;

/**
 * Maps the column types of CREATE TABLE to a database's own.
 */
public interface TypeMapper {
	/** The database's name for an Access type name. */
	public String mapTypeName( String typeName );
}
