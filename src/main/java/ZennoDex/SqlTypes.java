/*
 * Maps constant type codes to JDBC type codes; the mapping is the identity.
 */
package ZennoDex;

/**
 * SQL type codes.
 */
public class SqlTypes {

	/** The JDBC type of a constant's type: constants carry java.sql.Types codes already. */
	public static int toJdbcType( int sqlType ) {
		return sqlType;
	}
}
