/*
 * Builds a session whose DATASOURCE property is the file path, then prepares and executes each
 * further argument in turn. For each result it prints a header line and one line per row, with the
 * values joined by " | ". Exceptions are caught per statement, so one failing statement does not
 * stop the rest.
 */
package ZennoDex;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the Access file named by the first argument and runs each further argument as SQL,
 * printing each result's column names and rows, or the failure's message.
 */
public class Example {

	public static void main( String[] args ) throws Exception {
		java.util.Properties properties = new java.util.Properties();
		// At least one argument is required; otherwise args[0] throws
		// ArrayIndexOutOfBoundsException.
		properties.setProperty( "DATASOURCE", args[0] );
		Statement head = new Session( properties ).getHead();
		for ( int i = 1; i < args.length; i++ ) {
			System.out.println( "> " + args[i] );
			try {
				ResultSet rs = head.executeQuery( head.prepare( new Query( SqlParser.parse( args[i] ), 1 ) ), null, 0 );
				List<String> names = new ArrayList<String>();
				for ( Column column : rs.getColumns() ) {
					names.add( column.getName() );
				}
				System.out.println( String.join( " | ", names ) );
				while ( rs.next() ) {
					List<String> values = new ArrayList<String>();
					for ( int c = 0; c < rs.getColumnCount(); c++ ) {
						// String.valueOf prints a null cell as the text null.
						values.add( String.valueOf( rs.getValue( c ) ) );
					}
					System.out.println( String.join( " | ", values ) );
				}
				rs.close();
			}
			catch ( Exception ex ) {
				System.out.println( "Failed: " + Strings.errorMessage( ex ) );
			}
		}
		// Runs once, after every statement has been tried.
		head.releaseDatabase();
	}
}
