/*
 * Checks two pieces. QueryTask hands its query parameters to a statement and answers with a given
 * result table. WildcardPathAdapter rewrites a path column in place, using wildcard rules and name
 * replacements under a conversion-mode setting kept per table.
 */
package ZennoDex;

import static ZennoDex.AccessFixture.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TasksAndPathsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Builds a one-column table named Path with one row per value.
	 */
	private static ResultTable table( String... values ) {
		List<Object[]> rows = new ArrayList<Object[]>();
		for ( String value : values ) {
			rows.add( new Object[] { value } );
		}
		return new ResultTable( Columns.named( "Path" ), rows );
	}

	/**
	 * Every call below returns the given table's two rows, a and b, whatever the statement does
	 * with the parameters.
	 */
	private static ResultSet task( Statement statement, String[] names, Object[] values ) throws Exception {
		QueryTask task = new QueryTask();
		task.setup( statement, new QueryContext( "SELECT 1", new QueryParameters( names, values ) ), table( "a", "b" ) );
		return task.run();
	}

	@Test
	public void queryTaskHandsParametersToTheStatement() throws Exception {
		Session session = session( create( folder.getRoot(), "test.mdb" ) );
		Statement head = session.getHead();
		assertEquals( Arrays.asList( "a", "b" ), rows( task( head, new String[] { "name" }, new Object[] { "Bob" } ) ) );
		// The earlier task left name bound on head, so this execution without parameters still
		// fills @name and finds one city.
		Query query = new Query( SqlParser.parse( "SELECT City FROM Customers WHERE Name = @name" ), 1 );
		assertEquals( Arrays.asList( "Bergen" ), rows( head.executeQuery( head.prepare( query ), null, 0 ) ) );
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Failures are written to System.err rather than thrown, so stderr is captured and
		// restored in finally; both calls still return the two table rows.
		System.setErr( new PrintStream( log, true ) );
		try {
			assertEquals( 2, rows( task( head.getWrapped(), new String[0], new Object[0] ) ).size() );
			assertEquals( 2, rows( task( head, new String[] { "a" }, new Object[0] ) ).size() );
		}
		finally {
			System.setErr( err );
		}
		assertTrue( log.toString().contains( "Query Ignored: \"SELECT 1\". " ) );
		assertTrue( log.toString().contains( "QueryException: 1 parameter names for 0 values." ) );
	}

	private static List<String> convert( int mode, String mapping, String... paths ) throws Exception {
		// The setting key joins PathConversionMode with the table name Files given in TableInfo
		// below; a negative mode leaves the setting unset.
		Settings.CURRENT.setValue( "PathConversionMode.Files", mode < 0 ? null : String.valueOf( mode ) );
		try {
			ResultTable results = table( paths );
			WildcardPathAdapter adapter = new WildcardPathAdapter( results, 0, new TableInfo( "Main", "Access", "Files", "TABLE", null, null, false, null ) );
			adapter.setReplacement( "gamma", "G" );
			adapter.convert( mapping );
			return rows( results );
		}
		finally {
			Settings.CURRENT.setValue( "PathConversionMode.Files", null );
		}
	}

	@Test
	public void wildcardPathsAreRewrittenByTheFirstMatchingRule() throws Exception {
		// The part before the first semicolon is the path pattern of two wildcard segments; the
		// rest are rules tried in order, so alpha takes al*=A and never reaches a*=X.
		String mapping = "/*/*;al*=A;a*=X;b?ta=B";
		// With the mode unset, both the rules and the gamma replacement apply, backslashes become
		// slashes with a leading slash, a three-segment path is left alone, and null stays null.
		assertEquals( Arrays.asList( "/A/B", "/G/A", "/one/two/three", "null" ), convert( -1, mapping, "/alpha/beta", "gamma\\alpha", "/one/two/three", null ) );
		// Mode 1 applies only the rules and mode 2 only the replacement; mode 0 with an empty
		// mapping still applies the replacement.
		assertEquals( Arrays.asList( "/gamma/A" ), convert( 1, mapping, "/gamma/alpha" ) );
		assertEquals( Arrays.asList( "/alpha/G" ), convert( 2, mapping, "/alpha/gamma" ) );
		assertEquals( Arrays.asList( "/G/G", "/alpha/beta" ), convert( 0, "", "/gamma/gamma", "/alpha/beta" ) );
		// Mode 7 leaves even a rule-matching path untouched; under mode 0, \tmp\cache and docs/x
		// match nothing and stay as they are.
		assertEquals( Arrays.asList( "\\tmp\\alpha", "docs/x" ), convert( 7, mapping, "\\tmp\\alpha", "docs/x" ) );
		assertEquals( Arrays.asList( "\\tmp\\cache", "docs/x" ), convert( 0, mapping, "\\tmp\\cache", "docs/x" ) );
	}
}
