/*
 * Test helpers that build an Access 2003 file with Jackcess, open sessions on it and run SQL as a
 * caller would. create writes three customers and five orders and relates Orders.CustomerID to
 * Customers.ID with referential integrity. It then adds the saved query BigIds by writing catalog
 * rows directly. session turns a file and name/value pairs into Session properties. run parses,
 * prepares and executes SQL through the session's head, and rows flattens a result into strings
 * for comparison.
 */
package ZennoDex;

import java.io.File;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.healthmarketscience.jackcess.ColumnBuilder;
import com.healthmarketscience.jackcess.CursorBuilder;
import com.healthmarketscience.jackcess.DataType;
import com.healthmarketscience.jackcess.Database;
import com.healthmarketscience.jackcess.DatabaseBuilder;
import com.healthmarketscience.jackcess.IndexBuilder;
import com.healthmarketscience.jackcess.RelationshipBuilder;
import com.healthmarketscience.jackcess.Row;
import com.healthmarketscience.jackcess.Table;
import com.healthmarketscience.jackcess.TableBuilder;

/** Makes the test .mdb: Customers, Orders related by Customers.ID, and the saved query BigIds. */
class AccessFixture {

	static File create( File dir, String name ) throws Exception {
		File file = new File( dir, name );
		// try-with-resources closes the file, so a session can open it afterwards.
		try ( Database db = DatabaseBuilder.create( Database.FileFormat.V2003, file ) ) {
			Table customers = new TableBuilder( "Customers" ).addColumn( new ColumnBuilder( "ID", DataType.LONG ).setAutoNumber( true ) )
					.addColumn( new ColumnBuilder( "Name", DataType.TEXT ) ).addColumn( new ColumnBuilder( "City", DataType.TEXT ) )
					.setPrimaryKey( "ID" ).toTable( db );
			Table orders = new TableBuilder( "Orders" ).addColumn( new ColumnBuilder( "OrderID", DataType.LONG ).setAutoNumber( true ) )
					.addColumn( new ColumnBuilder( "CustomerID", DataType.LONG ) ).addColumn( new ColumnBuilder( "Price", DataType.DOUBLE ) )
					.addColumn( new ColumnBuilder( "Seen", DataType.SHORT_DATE_TIME ) ).setPrimaryKey( "OrderID" )
					.addIndex( new IndexBuilder( "PriceIdx" ).addColumns( "Price" ) ).toTable( db );
			// A null ID lets the autonumber assign 1, 2 and 3 in insert order; the tests expect
			// exactly those IDs.
			customers.addRow( null, "Ann", "Oslo" );
			customers.addRow( null, "Bob", "Bergen" );
			customers.addRow( null, "Cy", "Oslo" );
			for ( int i = 1; i <= 5; i++ ) {
				// i % 3 spreads the orders over the customers: i = 1..5 gives CustomerID 2, 3, 1,
				// 2, 3 and prices of about 2.36, 4.72, 7.08, 9.44 and 11.8. Each order is seen at
				// 10:00 on days 1 to 5 of the same month.
				orders.addRow( null, 1 + i % 3, 2.36 * i, LocalDateTime.of( 2024, 3, i, 10, 0 ) );
			}
			new RelationshipBuilder( customers, orders ).addColumns( "ID", "CustomerID" ).setReferentialIntegrity().toRelationship( db );
			// BigIds selects Customers.Name where Customers.ID>1, so it yields Bob and Cy.
			addQuery( db, "BigIds", "Customers", "Customers.Name", "Customers.ID>1" );
		}
		return file;
	}

	/** Writes a saved query SELECT column FROM table WHERE condition into the catalog. */
	static void addQuery( Database db, String name, String table, String column, String where ) throws Exception {
		Table objects = db.getSystemTable( "MSysObjects" );
		int parent = 0;
		// Looks up the Id of the MSysObjects row named "Tables" whose Type is 3, and uses it as
		// ParentId of the new object. If no row matches, parent stays 0.
		for ( Row row : CursorBuilder.createCursor( objects ) ) {
			if ( "Tables".equals( row.get( "Name" ) ) && ((Number)row.get( "Type" )).intValue() == 3 ) {
				parent = (Integer)row.get( "Id" );
			}
		}
		// The same fixed Id is written into the object row and into every MSysQueries row, which
		// links them.
		int id = 0x7FFF0001;
		Map<String, Object> object = new HashMap<String, Object>();
		object.put( "Id", id );
		object.put( "ParentId", parent );
		object.put( "Name", name );
		object.put( "Type", (short)5 );
		object.put( "Flags", 0 );
		object.put( "DateCreate", LocalDateTime.now() );
		object.put( "DateUpdate", LocalDateTime.now() );
		objects.addRowFromMap( object );
		// Each inner array holds Attribute, Flag, Name1 and Expression for one MSysQueries row.
		// The table name goes in the Attribute 5 row, the selected column in the 6 row and the
		// condition in the 8 row.
		Object[][] parts = { { 0, 0, null, null }, { 1, 1, null, null }, { 3, 0, null, null }, { 5, 0, table, null },
				{ 6, 0, null, column }, { 8, 0, null, where }, { 255, 0, null, null } };
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for ( int i = 0; i < parts.length; i++ ) {
			Map<String, Object> row = new HashMap<String, Object>();
			row.put( "ObjectId", id );
			// The Integer is unboxed before narrowing, because an Integer cannot be cast straight
			// to byte; 255 becomes (byte)-1.
			row.put( "Attribute", (byte)(int)(Integer)parts[i][0] );
			row.put( "Flag", (short)(int)(Integer)parts[i][1] );
			row.put( "Name1", parts[i][2] );
			row.put( "Expression", parts[i][3] );
			// Order is a one-byte array holding the row's position, 0 to 6.
			row.put( "Order", new byte[] { (byte)i } );
			rows.add( row );
		}
		db.getSystemTable( "MSysQueries" ).addRowsFromMaps( rows );
	}

	/**
	 * Properties come as name, value pairs. A null file leaves DATASOURCE unset, which the test
	 * uses to provoke "Data source is unknown".
	 */
	static Session session( File file, String... properties ) {
		java.util.Properties props = new java.util.Properties();
		if ( file != null ) {
			props.setProperty( "DATASOURCE", file.getPath() );
		}
		for ( int i = 0; i < properties.length; i += 2 ) {
			props.setProperty( properties[i], properties[i + 1] );
		}
		return new Session( props );
	}

	/** Runs SQL through the session's head as a caller does. */
	static ResultSet run( Session session, String sql, Parameters parameters ) throws Exception {
		Statement head = session.getHead();
		// Each call prepares the SQL afresh. Parameters may be null for SQL without placeholders.
		return head.executeQuery( head.prepare( new Query( SqlParser.parse( sql ), 1 ) ), parameters, 0 );
	}

	/** The rows of a result, each as its values joined by ",". */
	static List<String> rows( ResultSet rs ) throws Exception {
		List<String> rows = new ArrayList<String>();
		while ( rs.next() ) {
			List<String> values = new ArrayList<String>();
			// Columns are read by zero-based index. String.valueOf prints a null value as "null".
			for ( int i = 0; i < rs.getColumnCount(); i++ ) {
				values.add( String.valueOf( rs.getValue( i ) ) );
			}
			// Each row is joined by commas, for example "1,Ann,Oslo".
			rows.add( String.join( ",", values ) );
		}
		return rows;
	}
}
