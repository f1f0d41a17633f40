/*
 * Runs data-changing SQL through a Session over the file built by AccessFixture, whose Customers
 * and Orders tables every test starts from. Results are read back either with SELECT through the
 * same session or directly with Jackcess. Tables registered in the session's table map serve as
 * sources for INSERT ... SELECT, UPDATE ... FROM and DELETE ... FROM, and such runs leave a
 * LastResultInfo entry in that map. setUp builds a fresh file for each test, so changes never
 * carry over between tests.
 */
package ZennoDex;

import static ZennoDex.AccessFixture.*;
import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.healthmarketscience.jackcess.ColumnBuilder;
import com.healthmarketscience.jackcess.DataType;
import com.healthmarketscience.jackcess.DatabaseBuilder;
import com.healthmarketscience.jackcess.TableBuilder;

public class WritingTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private File file;
	private Session session;

	@Before
	public void setUp() throws Exception {
		file = create( folder.getRoot(), "test.mdb" );
		session = session( file );
	}

	/**
	 * Requires the whole exception message to match exactly.
	 */
	private void assertFails( String sql, Parameters parameters, String message ) {
		try {
			run( session, sql, parameters );
			fail( sql );
		}
		catch ( Exception ex ) {
			assertEquals( message, ex.getMessage() );
		}
	}

	@Test
	public void inserts() throws Exception {
		// Parameter names are accepted with or without the @ prefix.
		run( session, "INSERT INTO Customers (Name, City) VALUES (@n, @c)", new Parameters().add( "n", "Dan" ).add( "@c", "Rome" ) );
		// Without a column list, the values fill the columns after the autonumber ID, in order.
		run( session, "INSERT INTO Customers VALUES ('Eve', 'Oslo')", null );
		run( session, "CREATE TABLE Archive (ID LONG AUTOINCREMENT, Name TEXT(20), City TEXT(20))", null );
		// Archive numbers its own rows from 1, so the three Oslo customers get IDs 1 to 3.
		run( session, "INSERT INTO Archive SELECT Name, City FROM Customers WHERE City = 'Oslo'", null );
		// New customers continue the fixture's numbering at 4 and 5.
		assertEquals( Arrays.asList( "4,Dan,Rome", "5,Eve,Oslo" ), rows( run( session, "SELECT * FROM Customers WHERE ID > 3", null ) ) );
		assertEquals( Arrays.asList( "1,Ann,Oslo", "2,Cy,Oslo", "3,Eve,Oslo" ), rows( run( session, "SELECT * FROM Archive", null ) ) );
		// A named parameter missing from a given set and a missing set fail with different
		// messages.
		assertFails( "INSERT INTO Customers (Name) VALUES (@x)", new Parameters().add( "n", "a" ), "Parameter 'x' not found" );
		assertFails( "INSERT INTO Customers (Name) VALUES (@x)", null, "Parameters not assigned" );
		assertFails( "INSERT INTO Archive SELECT Name, City FROM Nope", null, "Table or view with name 'Nope' does not exist." );
	}

	@Test
	public void updatesAndDeletes() throws Exception {
		run( session, "UPDATE Customers SET City = @c WHERE ID = @id", new Parameters().add( "c", "Rome" ).add( "id", 2 ) );
		assertEquals( Arrays.asList( "Oslo", "Rome", "Oslo" ), rows( run( session, "SELECT City FROM Customers", null ) ) );
		// Without WHERE every order gets Price 1, so DISTINCT yields a single value, printed as
		// 1.0.
		run( session, "UPDATE Orders SET Price = 1", null );
		assertEquals( Arrays.asList( "1.0" ), rows( run( session, "SELECT DISTINCT Price FROM Orders", null ) ) );
		// Orders is emptied before customers are deleted; Orders takes part in a relationship, as
		// the DROP TABLE check below shows.
		run( session, "DELETE FROM Orders WHERE Price = 1", null );
		run( session, "DELETE FROM Customers WHERE City = 'Oslo'", null );
		assertEquals( Arrays.asList( "2,Bob,Rome" ), rows( run( session, "SELECT * FROM Customers", null ) ) );
	}

	@Test
	public void sessionTablesServeAsSources() throws Exception {
		Session other = session( create( folder.getRoot(), "other.mdb" ) );
		run( other, "UPDATE Customers SET City = 'Paris' WHERE ID = 2", null );
		run( other, "UPDATE Customers SET City = NULL WHERE ID = 3", null );
		run( other, "INSERT INTO Customers (Name, City) VALUES ('Dan', 'Rome')", null );
		// Both names point at the other file's head statement; lookup ignores case, as
		// [CUSTOMERS#2] shows.
		session.getTables().put( "Customers#2", other.getHead() );
		session.getTables().put( "BigIds#2", other.getHead() );
		assertEquals( 4, rows( run( session, "SELECT * FROM [CUSTOMERS#2]", null ) ).size() );
		// Only the row with ID 4 is copied; LastResultInfo records success and the copied row's
		// column values.
		run( session, "INSERT INTO Customers SELECT Name, City FROM [CUSTOMERS#2] WHERE ID > 3", null );
		Properties info = (Properties)session.getTables().get( "LastResultInfo" );
		assertEquals( "True Dan Rome", info.get( "Success" ) + " " + info.get( "NAME" ) + " " + info.get( "CITY" ) );
		// The SET value is not applied: each row takes its City from the source row with the same
		// ID, so 2 becomes Paris, 3 null and the newly inserted 4 Rome, while 1 keeps Oslo.
		run( session, "UPDATE Customers SET City = 'x' FROM [CUSTOMERS#2]", null );
		assertEquals( Arrays.asList( "Oslo", "Paris", "null", "Rome" ), rows( run( session, "SELECT City FROM Customers", null ) ) );
		info = (Properties)session.getTables().get( "LastResultInfo" );
		assertEquals( "4 Dan Rome", info.get( "ID" ) + " " + info.get( "NAME" ) + " " + info.get( "CITY" ) );
		// Through BigIds#2 no key can be applied, so the run records Success False and the message
		// in LastResultInfo instead of throwing.
		run( session, "UPDATE Customers SET City = 'x' FROM [BIGIDS#2]", null );
		info = (Properties)session.getTables().get( "LastResultInfo" );
		assertEquals( "False Key was not applied in batch update null", info.get( "Success" ) + " " + info.get( "ErrorMessage" ) + " " + info.get( "NAME" ) );
		run( session, "DELETE FROM Orders", null );
		run( other, "DELETE FROM Orders", null );
		// The other file keeps IDs 3 and 4, so deleting by key removes those two rows here.
		run( other, "DELETE FROM Customers WHERE ID < 3", null );
		run( session, "DELETE FROM Customers FROM [CUSTOMERS#2]", null );
		assertEquals( Arrays.asList( "1,Ann,Oslo", "2,Bob,Paris" ), rows( run( session, "SELECT * FROM Customers", null ) ) );
	}

	@Test
	public void mergesFromTablesOfTheFile() throws Exception {
		// The tables are added directly through Jackcess, and the handle is closed before the
		// session queries them.
		try ( com.healthmarketscience.jackcess.Database db = DatabaseBuilder.open( file ) ) {
			com.healthmarketscience.jackcess.Table codes = new TableBuilder( "Codes" ).addColumn( new ColumnBuilder( "Code", DataType.TEXT ) )
					.setPrimaryKey( "Code" ).toTable( db );
			com.healthmarketscience.jackcess.Table gone = new TableBuilder( "Gone" ).addColumn( new ColumnBuilder( "Code", DataType.TEXT ) ).toTable( db );
			com.healthmarketscience.jackcess.Table src = new TableBuilder( "Src" ).addColumn( new ColumnBuilder( "ID", DataType.LONG ) )
					.addColumn( new ColumnBuilder( "City", DataType.TEXT ) ).addColumn( new ColumnBuilder( "Note", DataType.TEXT ) ).toTable( db );
			codes.addRow( "BB" );
			for ( String code : new String[] { "Aa", "Cc" } ) {
				codes.addRow( code );
				gone.addRow( code );
			}
			src.addRow( 1, "Rome", "a" );
			src.addRow( 3, "Nice", "b" );
		}
		// The UPDATE returns the rows it changed, each taking City from the Src row with the same
		// ID; Src's extra Note column plays no part.
		assertEquals( Arrays.asList( "1,Ann,Rome", "3,Cy,Nice" ), rows( run( session, "UPDATE Customers SET City = 'x' FROM Src", null ) ) );
		assertEquals( Arrays.asList( "Rome", "Bergen", "Nice" ), rows( run( session, "SELECT City FROM Customers", null ) ) );
		// "Aa" and "BB" have the same hash code.
		run( session, "DELETE FROM Codes FROM Gone", null );
		// Deletion compares the key values themselves, so BB survives while Aa and Cc go.
		assertEquals( Arrays.asList( "BB" ), rows( run( session, "SELECT * FROM Codes", null ) ) );
		// Src has no Code column to match the key of Codes, and both the update and the delete
		// fail.
		assertFails( "UPDATE Codes SET Code = 'x' FROM Src", null, "Key was not applied in batch update" );
		assertFails( "DELETE FROM Codes FROM Src", null, "Key was not applied in batch delete" );
	}

	@Test
	public void createsAndDropsTables() throws Exception {
		String create = "CREATE TABLE T (ID LONG AUTOINCREMENT, Name TEXT(50), Amount NUMERIC, Seen DATETIME, Ok BOOL, Code GUID)";
		// DDL returns a single row that names the action and the table.
		assertEquals( Arrays.asList( "CREATED TABLE,T" ), rows( run( session, create, null ) ) );
		try ( com.healthmarketscience.jackcess.Database db = DatabaseBuilder.open( file ) ) {
			com.healthmarketscience.jackcess.Table table = db.getTable( "T" );
			assertTrue( table.getColumn( "ID" ).isAutoNumber() );
			assertEquals( 50, table.getColumn( "Name" ).getLengthInUnits() );
			assertEquals( DataType.NUMERIC, table.getColumn( "Amount" ).getType() );
			// DATETIME is stored as SHORT_DATE_TIME and BOOL as BOOLEAN.
			assertEquals( DataType.SHORT_DATE_TIME, table.getColumn( "Seen" ).getType() );
			assertEquals( DataType.BOOLEAN, table.getColumn( "Ok" ).getType() );
		}
		assertFails( "CREATE TABLE U (A BLOB)", null, "Unknown data type: BLOB" );
		assertEquals( Arrays.asList( "DROPPED TABLE,T" ), rows( run( session, "DROP TABLE T", null ) ) );
		assertFails( "SELECT * FROM T", null, "Table or view with name 'T' does not exist." );
		run( session, create, null );
		String guid = "{12345678-1234-1234-1234-123456789ABC}";
		run( session, "INSERT INTO T (Name, Ok, Code) VALUES ('a', TRUE, '" + guid + "')", null );
		run( session, "INSERT INTO T (Name, Ok) VALUES ('b', FALSE)", null );
		// TRUE is stored so that it compares equal to -1, and FALSE so that it compares equal to
		// 0.
		assertEquals( Arrays.asList( "a," + guid ), rows( run( session, "SELECT Name, Code FROM T WHERE Ok = -1", null ) ) );
		assertEquals( Arrays.asList( "b" ), rows( run( session, "SELECT Name FROM T WHERE Ok = 0", null ) ) );
		// Index 5 is the sixth column, Code; the GUID column is reported as CHAR.
		assertEquals( java.sql.Types.CHAR, ((ResultColumn)session.getHead().getColumns( null, null, "T", null )[5]).getSqlType() );
		// Orders cannot be dropped while it takes part in a relationship.
		assertFails( "DROP TABLE Orders", null, "Table 'Orders' takes part in a relationship and cannot be dropped." );
	}

	@Test
	public void functionsInQueries() throws Exception {
		// Rows are ordered by Price: TRUNC keeps one decimal, FDWEEK gives the Sunday of each Seen
		// date, and IF labels prices above 5 as big.
		assertEquals( Arrays.asList( "2.3,2024-02-25,small", "4.7,2024-02-25,small", "7.0,2024-03-03,big" ), rows( run( session,
				"SELECT TOP 3 TRUNC(Price, 1), FDWEEK(Seen), IF(Price > 5, 'big', 'small') FROM Orders ORDER BY Price", null ) ) );
	}
}
