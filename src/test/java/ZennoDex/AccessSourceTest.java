/*
 * Tests the Access-backed statement chain against the fixture file, which is recreated in a
 * temporary folder before each test with a head statement on it. The tests cover lazy opening and
 * release, and the metadata calls for catalogs, schemas, tables and views, columns, keys,
 * relations and indexes. They also run SQL through the head with parameters, TOP, a saved view,
 * the mdbDefinedViews listing and NOT conditions, and they export tables to a second file.
 */
package ZennoDex;

import static ZennoDex.AccessFixture.*;
import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.healthmarketscience.jackcess.ColumnBuilder;
import com.healthmarketscience.jackcess.DataType;
import com.healthmarketscience.jackcess.DatabaseBuilder;
import com.healthmarketscience.jackcess.RelationshipBuilder;

public class AccessSourceTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private File file;
	private Statement head;

	@Before
	public void setUp() throws Exception {
		// Each test gets a fresh file, so changes made by one test never reach another.
		file = create( folder.getRoot(), "test.mdb" );
		head = session( file ).getHead();
	}

	/**
	 * Adds a one-column table through a separate Jackcess connection, so the test can see when the
	 * session notices it.
	 */
	private static void addTable( File file, String name ) throws Exception {
		try ( com.healthmarketscience.jackcess.Database db = DatabaseBuilder.open( file ) ) {
			new com.healthmarketscience.jackcess.TableBuilder( name ).addColumn( new ColumnBuilder( "A", DataType.LONG ) ).toTable( db );
		}
	}

	/**
	 * Returns Name:TYPE pairs in the reported order, for example Customers:TABLE.
	 */
	private static List<String> names( TableInfo[] tables ) {
		List<String> names = new ArrayList<String>();
		for ( TableInfo table : tables ) {
			names.add( table.getName() + ":" + table.getType() );
		}
		return names;
	}

	@Test
	public void opensLazilyAndReleases() throws Exception {
		try {
			// A session without DATASOURCE fails when the file is first needed, not when the
			// session is built.
			session( null ).getHead().ensureOpen();
			fail();
		}
		catch ( Exception ex ) {
			assertEquals( "Data source is unknown", ex.getMessage() );
		}
		try {
			// A missing file fails only when metadata is first asked for, and it fails with
			// DatabaseOpenException.
			session( new File( folder.getRoot(), "none.mdb" ) ).getHead().getTables( null, null, null, null );
			fail();
		}
		catch ( DatabaseOpenException ex ) {
			assertTrue( ex.getMessage().startsWith( "Could not open database file" ) );
		}
		// The three entries are Customers, Orders and the view BigIds.
		assertEquals( 3, head.getTables( null, null, null, null ).length );
		addTable( file, "Extra" );
		head.refreshTables();
		// While the file stays open, refreshTables alone does not pick up Extra, so the count
		// stays 3.
		assertEquals( 3, head.getTables( null, null, null, null ).length );
		head.releaseDatabase();
		head.refreshTables();
		addTable( file, "Extra2" );
		// After releaseDatabase, the next call reopens the file and sees both Extra and Extra2,
		// which gives 5. Extra2 is added after refreshTables yet still appears.
		assertEquals( 5, head.getTables( null, null, null, null ).length );
	}

	@Test
	public void catalogsSchemasAndTables() throws Exception {
		assertEquals( "Main", head.getCatalogs()[0].getName() );
		// The catalog name is matched without regard to case, so "main" finds Main. An unknown
		// catalog gives no schemas.
		SchemaInfo schema = head.getSchemas( "main" )[0];
		assertEquals( "Main/Access", schema.getCatalog() + "/" + schema.getName() );
		assertEquals( 0, head.getSchemas( "Other" ).length );
		TableInfo[] all = head.getTables( null, null, null, null );
		// The expected order puts the two tables before the view.
		assertEquals( Arrays.asList( "Customers:TABLE", "Orders:TABLE", "BigIds:VIEW" ), names( all ) );
		assertTrue( all[2].getSql().contains( "WHERE Customers.ID>1" ) );
		// Table types are matched without regard to case, so "view" works. An unknown type such as
		// INDEX yields nothing.
		assertEquals( Arrays.asList( "BigIds:VIEW" ), names( head.getTables( null, null, null, new String[] { "view" } ) ) );
		assertEquals( 0, head.getTables( null, null, null, new String[] { "INDEX" } ).length );
		// IncludeMSysTables adds the system tables to the TABLE list. The last entry is expected
		// to be a user table with isSystem false.
		TableInfo[] withSystem = session( file, "IncludeMSysTables", "true" ).getHead().getTables( null, null, null, new String[] { "TABLE" } );
		assertTrue( names( withSystem ).contains( "MSysObjects:TABLE" ) );
		assertFalse( withSystem[withSystem.length - 1].isSystem() );
	}

	@Test
	public void columnsAndKeys() throws Exception {
		// Both spellings must give the same columns, because the table name is matched without
		// regard to case.
		for ( String spelling : new String[] { "Customers", "CUSTOMERS" } ) {
			Column[] columns = head.getColumns( null, null, spelling, null );
			assertEquals( 3, columns.length );
			assertEquals( "City", columns[2].getName() );
			// Ordinals are zero-based: City, the third column, has 2.
			assertEquals( 2, columns[2].getOrdinal() );
			assertTrue( columns[0].isPrimaryKey() );
			assertFalse( columns[1].isPrimaryKey() );
		}
		// The expected key is named Customers_PK, with sequence 1 on column ID. A null table gives
		// the keys of both tables.
		PrimaryKeyInfo key = session( file ).getHead().getPrimaryKeys( null, null, "Customers" )[0];
		assertEquals( "Customers_PK 1 ID", key.getName() + " " + key.getSequence() + " " + key.getColumn() );
		assertEquals( 2, head.getPrimaryKeys( null, null, null ).length );
	}

	@Test
	public void keyRelationsPairEachColumnWithItsTable() throws Exception {
		// Adds a self-relationship on Orders, from OrderID to CustomerID, to check that each
		// reported column is paired with its own table.
		try ( com.healthmarketscience.jackcess.Database db = DatabaseBuilder.open( file ) ) {
			new RelationshipBuilder( db.getTable( "Orders" ), db.getTable( "Orders" ) ).addColumns( "OrderID", "CustomerID" )
					.setReferentialIntegrity().toRelationship( db );
		}
		// With Customers as key table, indexType 1 finds one relation: Customers/ID on the key
		// side and Orders/CustomerID on the referenced side.
		KeyRelationInfo[] relations = session( file ).getHead().getKeyRelations( null, null, "Customers", 1 );
		assertEquals( 1, relations.length );
		assertEquals( "Customers/ID Orders/CustomerID", relations[0].getKeyTable() + "/" + relations[0].getKeyColumn() + " "
				+ relations[0].getReferencedTable() + "/" + relations[0].getReferencedColumn() );
		// The expected counts: Orders has no relation as key table and one as referenced table,
		// and a null table gives one in all.
		assertEquals( 0, head.getKeyRelations( null, null, "Orders", 1 ).length );
		assertEquals( 1, head.getKeyRelations( null, null, "Orders", 0 ).length );
		assertEquals( 1, head.getKeyRelations( null, null, null, 0 ).length );
	}

	@Test
	public void indexes() throws Exception {
		List<String> orders = new ArrayList<String>();
		for ( IndexColumnInfo index : session( file ).getHead().getIndexes( null, null, "Orders" ) ) {
			orders.add( index.getIndex() + "/" + index.getColumn() + "/" + index.isPrimaryKey() );
		}
		// containsAll allows other entries in any order. The primary-key index is expected under
		// the name PrimaryKey.
		assertTrue( orders.containsAll( Arrays.asList( "PriceIdx/Price/false", "PrimaryKey/OrderID/true" ) ) );
		// A null table gives the index columns of every table, so there are more than for Orders
		// alone.
		assertTrue( head.getIndexes( null, null, null ).length > orders.size() );
	}

	@Test
	public void selectsThroughTheHead() throws Exception {
		Session session = session( file );
		// SELECT * returns ID, Name and City in column order, with rows in ID order.
		assertEquals( Arrays.asList( "1,Ann,Oslo", "2,Bob,Bergen", "3,Cy,Oslo" ), rows( run( session, "SELECT * FROM Customers", null ) ) );
		// @name binds by name from Parameters. Columns come back in SELECT order, City before
		// Name.
		assertEquals( Arrays.asList( "Bergen,Bob" ), rows( run( session, "SELECT City, Name FROM Customers WHERE Name = @name", new Parameters().add( "name", "Bob" ) ) ) );
		assertEquals( Arrays.asList( "Cy", "Bob" ), rows( run( session, "SELECT TOP 2 Name FROM Customers ORDER BY Name DESC", null ) ) );
		// TOP takes a parameter too: @n = 2 keeps the first two names in ascending order.
		assertEquals( Arrays.asList( "Ann", "Bob" ), rows( run( session, "SELECT TOP @n Name FROM Customers ORDER BY Name", new Parameters().add( "n", 2 ) ) ) );
		// Selecting from the saved query applies its condition ID>1, which leaves Bob and Cy.
		assertEquals( Arrays.asList( "Bob", "Cy" ), rows( run( session, "SELECT * FROM BigIds", null ) ) );
		List<String> views = rows( run( session, "SELECT * FROM mdbDefinedViews", null ) );
		assertEquals( 1, views.size() );
		// Each row of mdbDefinedViews gives a saved query's name and then its SQL text.
		assertTrue( views.get( 0 ).startsWith( "BigIds,SELECT Customers.Name" ) );
		run( session, "INSERT INTO Customers (Name) VALUES ('Dan')", null );
		// Dan has no City, so City = 'Oslo' is unknown for him and NOT leaves it unknown. Only Bob
		// is returned.
		assertEquals( Arrays.asList( "Bob" ), rows( run( session, "SELECT Name FROM Customers WHERE NOT City = 'Oslo'", null ) ) );
		// ID < 9 holds for every row, so this query gives the same result as the one before.
		assertEquals( Arrays.asList( "Bob" ), rows( run( session, "SELECT Name FROM Customers WHERE NOT (City = 'Oslo' AND ID < 9)", null ) ) );
	}

	@Test
	public void exportsTables() throws Exception {
		// Order 2 is deleted first, so the copy must keep the gap in OrderID: 1, 3, 4, 5.
		run( session( file ), "DELETE FROM Orders WHERE OrderID = 2", null );
		// With BatchSize 2, the four remaining orders must still all arrive in the copy.
		Session session = session( file, "BatchSize", "2" );
		// getWrapped on the head gives the AccessStatement link directly beneath it.
		AccessStatement statement = (AccessStatement)session.getHead().getWrapped();
		statement.addOption( "Orders", "copy.mdb", true );
		// "customers" in lower case still finds the Customers table.
		statement.addOption( "customers", "copy.mdb", false );
		// The copy is opened as its own data source. copy.mdb is expected in the same temporary
		// folder as the source file.
		Session copy = session( new File( folder.getRoot(), "copy.mdb" ) );
		assertEquals( Arrays.asList( "1", "3", "4", "5" ), rows( run( copy, "SELECT OrderID FROM Orders", null ) ) );
		assertEquals( 3, rows( run( copy, "SELECT * FROM Customers", null ) ).size() );
		List<String> indexes = new ArrayList<String>();
		for ( IndexColumnInfo index : copy.getHead().getIndexes( null, null, "Orders" ) ) {
			indexes.add( index.getIndex() );
		}
		assertTrue( indexes.contains( "PriceIdx" ) );
		// Three exports are refused: the source file itself as target, an empty table name and an
		// unknown table. Each must throw exactly the listed message.
		String[][] refused = { { "Orders", file.getPath(), "Couldn't export table to the same database." },
				{ "", "b.mdb", "Table name to export is not set." }, { "Nope", "b.mdb", "Export table with name 'Nope' not found." } };
		for ( String[] call : refused ) {
			try {
				statement.addOption( call[0], call[1], true );
				fail();
			}
			catch ( Exception ex ) {
				assertEquals( call[2], ex.getMessage() );
			}
		}
	}
}
