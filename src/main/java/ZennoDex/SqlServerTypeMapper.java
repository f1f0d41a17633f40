/*
 * Translates Access column type names, matched without regard to case, to SQL Server names. A name
 * with no entry, such as one already in SQL Server form, comes back unchanged and keeps its case.
 */
package ZennoDex;

/**
 * The SQL Server names of the Access column types.
 */
class SqlServerTypeMapper implements TypeMapper {

	@Override
	public String mapTypeName( String typeName ) {
		switch ( typeName.toUpperCase() ) {
			case "TEXT":
				return "NVARCHAR";
			case "MEMO":
				return "NTEXT";
			case "LONG":
				return "INT";
			// The same name means different sizes on each side: Access INT becomes SMALLINT and
			// LONG becomes INT, and DOUBLE becomes FLOAT while FLOAT becomes REAL.
			case "INT":
				return "SMALLINT";
			case "BYTE":
				return "TINYINT";
			case "BOOL":
				return "BIT";
			case "DOUBLE":
				return "FLOAT";
			case "FLOAT":
				return "REAL";
			case "NUMERIC":
				return "DECIMAL";
			case "GUID":
				return "UNIQUEIDENTIFIER";
			case "BINARY":
				return "VARBINARY";
			default:
				return typeName;
		}
	}
}
