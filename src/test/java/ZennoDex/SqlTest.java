/*
 * Checks the SQL pipeline: SqlParser builds a statement tree, Formatter prints it back,
 * normalization rewrites it, and SqlServerDialect renders the tree as target-dialect SQL and
 * converts values and names. format() chains parsing and printing, so its output can be fed
 * straight back in. Settings changes are undone in finally blocks because Settings.CURRENT is
 * shared by all tests.
 */
package ZennoDex;

import static org.junit.Assert.*;

import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;

import org.junit.Test;

public class SqlTest {

	private static String format( String sql ) {
		return Formatter.getInstance().format( SqlParser.parse( sql ).getStatement() );
	}

	@Test
	public void statementsPrintAsSqlThatParsesAgain() {
		String[] statements = {
				"SELECT TOP 2 Name, [Unit Price] * 2 AS Twice, -Qty FROM [Order Details] WHERE (Name LIKE 'A%' OR NOT City IS NULL) AND Qty <> -1 ORDER BY Name DESC, ID LIMIT 10 OFFSET 20",
				"SELECT DISTINCTROW t.*, COUNT(DISTINCT a), CASE x WHEN 1 THEN 'it''s' ELSE NULL END FROM dbo.t WHERE a = @p AND b = ?n AND c = ? AND d = TRUE",
				"INSERT INTO Customers (Name, City) VALUES (@n, 'Oslo')",
				"INSERT INTO Archive SELECT ID, Name FROM Customers WHERE City NOT LIKE 'B%'",
				"UPDATE Customers SET City = @c, Visits = Visits + 1 FROM [SRC#2] WHERE ID = @id",
				"DELETE FROM Customers FROM [SRC#2] WHERE City = 'Oslo'",
				"CREATE TABLE T (ID LONG AUTOINCREMENT, Name TEXT(50), Amount NUMERIC)",
				"DROP TABLE [My Table]" };
		// Printing must be a fixed point: printing the parse of printed text yields the same text.
		for ( String sql : statements ) {
			String printed = format( sql );
			assertEquals( printed, format( printed ) );
		}
		// Binary expressions gain parentheses, so (A OR B) AND C comes out as ((A OR B) AND C) and
		// [Unit Price] * 2 as ([Unit Price] * 2).
		assertEquals( "SELECT TOP 2 Name, ([Unit Price] * 2) AS Twice, -Qty FROM [Order Details] WHERE ((Name LIKE 'A%' OR NOT City IS NULL) AND Qty <> -1) ORDER BY Name DESC, ID LIMIT 10 OFFSET 20",
				format( statements[0] ) );
		// TOP accepts a parameter as well as a number.
		assertEquals( "SELECT TOP @n Name FROM t", format( "SELECT TOP @n Name FROM t" ) );
		assertEquals( "UPDATE Customers SET City = @c, Visits = (Visits + 1) FROM [SRC#2] WHERE ID = @id", format( statements[4] ) );
		// Malformed input is reported on the listener's error field rather than thrown.
		assertNotNull( SqlParser.parse( "SELECT FROM t", new ParseListener() ).error );
		assertNotNull( SqlParser.parse( "SELECT a FROM t WHERE", new ParseListener() ).error );
	}

	@Test
	public void ifBecomesCase() throws Exception {
		SqlParser parser = SqlParser.parse( "SELECT IF(a > 1, 'x', 'y'), LEFT(b, 2) FROM t" );
		// Normalizing with no options already turns IF(cond, a, b) into CASE WHEN cond THEN a ELSE
		// b END and leaves other functions alone.
		parser.normalize( NormalizationOptions.parse( new String[0] ), null );
		assertEquals( "SELECT CASE WHEN a > 1 THEN 'x' ELSE 'y' END, LEFT(b, 2) FROM t", Formatter.getInstance().format( parser.getStatement() ) );
	}

	@Test
	public void normalizationFilterPredictsTrue() throws Exception {
		final SqlParser[] handedOn = new SqlParser[1];
		// Captures whatever the normalization filter hands to the next filter.
		ParserFilter next = new ParserFilter( null ) {
			@Override
			public SqlParser apply( SqlParser parser ) {
				return handedOn[0] = parser;
			}
		};
		// Without the predicttrue option, the parser is passed on as the same object and a bare
		// function predicate stays bare.
		SqlParser plain = new NormalizationFilter( next ).apply( SqlParser.parse( "SELECT a FROM t WHERE search(a, 'x')" ) );
		assertSame( plain, handedOn[0] );
		assertEquals( "search(a, 'x')", Formatter.getInstance().format( plain.getStatement().getWhere() ) );
		Settings.CURRENT.setValue( SettingKey.NormalizationOptions, new String[] { "predicttrue" } );
		try {
			// With predicttrue and no next filter, apply returns the normalized parser, and each
			// bare function predicate, including one under NOT, gains = TRUE.
			SqlParser parser = new NormalizationFilter( null ).apply( SqlParser.parse( "SELECT a FROM t WHERE search(a, 'x') AND NOT f(b)" ) );
			assertEquals( "(search(a, 'x') = TRUE AND NOT f(b) = TRUE)", Formatter.getInstance().format( parser.getStatement().getWhere() ) );
		}
		finally {
			Settings.CURRENT.setValue( SettingKey.NormalizationOptions, null );
		}
	}

	@Test
	public void sqlServerRewritesSearchCharindexBooleansAndPaging() throws Exception {
		SqlServerDialect dialect = new SqlServerDialect();
		// search(...) = true becomes CONTAINS and = false becomes NOT CONTAINS; with several
		// columns, the columns are grouped in one parenthesized list.
		assertEquals( "SELECT [a] FROM [t] WHERE CONTAINS([a], 'x')",
				dialect.toSql( SqlParser.parse( "SELECT a FROM t WHERE search(a, 'x') = true" ) ) );
		assertEquals( "SELECT [a] FROM [t] WHERE NOT CONTAINS([a], 'x')",
				dialect.toSql( SqlParser.parse( "SELECT a FROM t WHERE search(a, 'x') = false" ) ) );
		assertEquals( "SELECT [a] FROM [t] WHERE CONTAINS(([a], [b]), 'x')",
				dialect.toSql( SqlParser.parse( "SELECT a FROM t WHERE search(a, b, 'x')" ) ) );
		// charindex swaps its arguments into column-first order, and TRUE and FALSE become 1 and
		// 0.
		assertEquals( "SELECT charindex([a], 'x'), 1, 0 FROM [t] WHERE [b] = 1",
				dialect.toSql( SqlParser.parse( "SELECT charindex('x', a), TRUE, FALSE FROM t WHERE b = TRUE" ) ) );
		// LIMIT 10 OFFSET 20 becomes a ROW_NUMBER subquery that keeps rows 21 to 30: RowNum >=
		// OFFSET + 1 and RowNum < OFFSET + LIMIT + 1.
		assertEquals( "SELECT * FROM (SELECT ROW_NUMBER() OVER (ORDER BY [a] ASC ) AS RowNum, [a] FROM t WHERE [b] > 0) AS RowConstrainedResult WHERE RowNum >= 21 AND RowNum < 31 ORDER BY RowNum",
				dialect.toSql( SqlParser.parse( "SELECT a FROM t WHERE b > 0 ORDER BY a LIMIT 10 OFFSET 20" ) ) );
		// Paging without ORDER BY is rejected with code 403, since the ROW_NUMBER window takes its
		// order from it.
		try {
			dialect.toSql( SqlParser.parse( "SELECT a FROM t LIMIT 10 OFFSET 20" ) );
			fail();
		}
		catch ( ServiceException ex ) {
			assertEquals( "403", ex.getCode() );
		}
	}

	@Test
	public void sqlServerMergeStatements() throws Exception {
		SqlServerDialect dialect = new SqlServerDialect();
		// The int array holds indexes into the column list that form the match key; key columns
		// are joined with AND in ON, and the remaining columns are updated.
		assertEquals( "MERGE t AS A USING s AS B ON (A.[id]=B.[id]) WHEN MATCHED THEN UPDATE SET A.[name]=B.[name] WHEN NOT MATCHED THEN INSERT ([id],[name]) VALUES (B.[id],B.[name]);",
				dialect.buildMergeStatement( "t", "s", Arrays.asList( "id", "name" ), new int[] { 0 } ) );
		// When every column is a key there is nothing to update, so WHEN MATCHED is left out.
		assertEquals( "MERGE t AS A USING s AS B ON (A.[id]=B.[id] AND A.[name]=B.[name]) WHEN NOT MATCHED THEN INSERT ([id],[name]) VALUES (B.[id],B.[name]);",
				dialect.buildMergeStatement( "t", "s", Arrays.asList( "id", "name" ), new int[] { 0, 1 } ) );
	}

	@Test
	public void sqlServerValuesAndNames() throws Exception {
		SqlServerDialect dialect = new SqlServerDialect();
		// Booleans become 1 and 0, in line with mapSqlType mapping BOOLEAN to INTEGER.
		assertEquals( 1, dialect.convertValue( true, Types.BOOLEAN ) );
		assertEquals( 0, dialect.convertValue( false, Types.BOOLEAN ) );
		Timestamp inside = Timestamp.valueOf( "2024-01-01 00:00:00" );
		// An in-range timestamp is returned as the very same object.
		assertSame( inside, dialect.convertValue( inside, Types.TIMESTAMP ) );
		Timestamp outside = Timestamp.valueOf( "1700-01-01 00:00:00" );
		// A timestamp far in the past is out of range and throws ConversionException.
		try {
			dialect.convertValue( outside, Types.TIMESTAMP );
			fail();
		}
		catch ( ConversionException expected ) {
		}
		// Copies the defaults so the shared DEFAULT stays unchanged; with
		// replaceInvalidDatesWithNull, the same out-of-range value becomes null.
		ConnectionOptions options = ConnectionOptions.DEFAULT.copy();
		options.setReplaceInvalidDatesWithNull( true );
		assertNull( dialect.forOptions( options ).convertValue( outside, Types.DATE ) );
		// A closing bracket inside a name is doubled.
		assertEquals( "[a]]b]", dialect.delimitIdentifier( "a]b" ) );
		assertEquals( Types.INTEGER, dialect.mapSqlType( Types.BOOLEAN ) );
	}
}
