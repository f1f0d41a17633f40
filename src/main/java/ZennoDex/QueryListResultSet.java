/*
 * Builds an in-memory table at construction, with one row for each saved query in the file whose
 * name matches the first element of any restriction.
 */
package ZennoDex;

import java.util.ArrayList;
import java.util.List;

import com.healthmarketscience.jackcess.query.Query;

/**
 * The saved queries of a file, one row each: catalog, name, owner (the file keeps none) and SQL.
 */
public class QueryListResultSet extends ResultTable {

	/**
	 * @param restrictions String[]{name pattern, owner pattern} entries; a query is listed when
	 *                     its name matches one.
	 */
	public QueryListResultSet( Database db, List<String[]> restrictions ) throws Exception {
		super( Columns.named( "Catalog", "Name", "Owner", "SQL" ), new ArrayList<Object[]>() );
		for ( Query query : db.getQueries() ) {
			for ( String[] restriction : restrictions ) {
				// The break lists a query once even when several restrictions match it, and an
				// empty restrictions list lists no queries.
				if ( Strings.matches( query.getName(), restriction[0] ) ) {
					getRows().add( new Object[] { "Main", query.getName(), null, query.toSQLString() } );
					break;
				}
			}
		}
	}
}
