/*
 * Lists the saved queries of the database as a two-column table, filling every row at construction
 * from db.getQueries, in the order that call returns them.
 */
package ZennoDex;

import java.util.ArrayList;
import java.util.List;

import com.healthmarketscience.jackcess.query.Query;

/**
 * The pseudo-table mdbDefinedViews: the name and SQL of each saved query.
 */
public class DefinedViewsResultSet extends ResultTable {

	public DefinedViewsResultSet( Database db, List tableOptions ) throws Exception {
		super( Columns.named( "Name", "SQL" ), new ArrayList<Object[]>() );
		for ( Query query : db.getQueries() ) {
			getRows().add( new Object[] { query.getName(), query.toSQLString() } );
		}
	}
}
