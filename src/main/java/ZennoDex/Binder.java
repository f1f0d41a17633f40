/*
 * Rewrites a parsed statement in place, using the session's table metadata. An INSERT with an
 * empty column list gets every column of its target table, and then its SELECT is handled like any
 * SELECT. In a SELECT, star names are replaced by column names.
 */
package ZennoDex;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds a statement to the session's tables: "*" becomes the table's columns, and an INSERT
 * without a column list gets all of them.
 */
public class Binder {

	private final Session session;

	public Binder( Session session ) {
		this.session = session;
	}

	private List<String> columnsOf( TableReference table ) throws Exception {
		List<String> names = new ArrayList<String>();
		// Asks the session's head for the table's columns by owner and name, and keeps their names
		// in the order returned.
		for ( Column column : session.getHead().getColumns( null, table.getOwner(), table.getName(), null ) ) {
			names.add( column.getName() );
		}
		return names;
	}

	public void bind( SqlParser parser ) throws Exception {
		SqlStatement statement = parser.getStatement();
		if ( statement instanceof Insert ) {
			Insert insert = (Insert)statement;
			if ( insert.getColumns().isEmpty() ) {
				insert.setColumns( columnsOf( insert.getTable() ) );
			}
			statement = insert.getSelect();
		}
		if ( statement instanceof SelectStatement ) {
			SelectStatement select = (SelectStatement)statement;
			List<Expression> bound = new ArrayList<Expression>();
			for ( Expression column : select.columns ) {
				ConstantValue value = column.getValue();
				// Any NAME ending in "*", t.* included, expands to every column of the FROM table;
				// all other expressions are kept as they are.
				if ( value == null || value.getKind() != ConstantKind.NAME || !value.getText( "" ).endsWith( "*" ) ) {
					bound.add( column );
					continue;
				}
				for ( String name : columnsOf( select.getFrom() ) ) {
					bound.add( new ConstantExpression( ConstantKind.NAME, name ) );
				}
			}
			// The new list replaces the old one only after the loop, because changing
			// select.columns while iterating it would throw ConcurrentModificationException.
			select.columns.clear();
			select.columns.addAll( bound );
		}
	}
}
