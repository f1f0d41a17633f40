/*
 * Checks SqlExceptions: appending to warning chains, turning JDBC URLs into host:port/database
 * strings under an optional pattern setting, and mapping arbitrary exceptions onto SQLException.
 */
package ZennoDex;

import static org.junit.Assert.*;

import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.Arrays;

import org.junit.Test;

public class SqlExceptionsTest {

	@Test
	public void chainsWarningsAtTheEnd() {
		// With a null head, the first listed warning becomes the head and the rest follow it in
		// order.
		SQLWarning chain = SqlExceptions.chain( null, Arrays.asList( new WarningInfo( "a", "01000", 1, null ),
				new WarningInfo( "b", "01000", 2, null ) ) );
		assertEquals( "a", chain.getMessage() );
		assertEquals( "b", chain.getNextWarning().getMessage() );
		// Appending returns the existing head and adds the new warning after the current tail; a
		// null list leaves the chain as it is.
		assertSame( chain, SqlExceptions.chain( chain, Arrays.asList( new WarningInfo( "c", "01000", 3, null ) ) ) );
		assertEquals( 3, chain.getNextWarning().getNextWarning().getErrorCode() );
		assertSame( chain, SqlExceptions.chain( chain, null ) );
		assertNull( chain.getNextWarning().getNextWarning().getNextWarning() );
	}

	@Test
	public void normalizesUrlsByThePattern() throws Exception {
		assertEquals( "Host1:1433/Sales", SqlExceptions.normalizeUrl( "jdbc:sqlserver://Host1:1433;databaseName=Sales" ) );
		assertEquals( "db.local:5432/Shop", SqlExceptions.normalizeUrl( "jdbc:postgresql://db.local:5432/Shop" ) );
		// Placeholders resolve in either letter case, as DATABASE and Server both do. The setting
		// is global, so finally resets it for other tests.
		Settings.CURRENT.setValue( SettingKey.JdbcDbUrlPattern, "${DATABASE}@${Server}" );
		try {
			assertEquals( "Sales@Host1", SqlExceptions.normalizeUrl( "jdbc:sqlserver://Host1:1433;databaseName=Sales" ) );
		}
		finally {
			Settings.CURRENT.setValue( SettingKey.JdbcDbUrlPattern, null );
		}
	}

	@Test
	public void convertsToSqlException() {
		// A numeric code on a nested ServiceException becomes the error code under state HY000,
		// while the message comes from the outer exception.
		SQLException coded = SqlExceptions.toSqlException( new Exception( "outer", new ServiceException( "42", "inner" ) ) );
		assertEquals( "HY000", coded.getSQLState() );
		assertEquals( 42, coded.getErrorCode() );
		assertEquals( "outer", coded.getMessage() );
		SQLException wrapped = new SQLException( "w", "08001", 7 );
		// If the cause chain holds a wrapped SQLException, that exact object is returned.
		assertSame( wrapped, SqlExceptions.toSqlException( new ServiceException( "1", "x" ) {
			{ initCause( new SqlExceptionWrapper( wrapped ) ); }
		} ) );
		// A non-numeric code gives error code 0.
		assertEquals( 0, SqlExceptions.toSqlException( new ServiceException( "Function", "x" ) ).getErrorCode() );
		assertNull( SqlExceptions.toSqlException( null ) );
	}
}
