/*
 * Holds a parsed SELECT, which SqlParser fills field by field through package access. The LIMIT
 * and OFFSET getters turn their expressions into ints. rewrite lets an ExpressionRewriter replace
 * the select list, the WHERE condition and the ORDER BY expressions in place, while TOP, FROM,
 * LIMIT and OFFSET stay as parsed.
 */
package ZennoDex;

import java.util.ArrayList;
import java.util.List;

/**
 * SELECT [DISTINCT] [TOP n | DISTINCTROW] columns FROM table [WHERE ...] [ORDER BY ...]
 * [LIMIT n [OFFSET m]].
 */
public class SelectStatement extends QueryStatement {

	boolean distinct;
	Expression top;
	final List<Expression> columns = new ArrayList<Expression>();
	TableReference from;
	Expression where;
	final List<OrderByItem> orderBy = new ArrayList<OrderByItem>();
	Expression limit;
	Expression offset;

	@Override
	public StatementType getType() {
		return StatementType.SELECT;
	}

	public boolean isDistinct() {
		return distinct;
	}

	/** TOP's number, or the name DISTINCTROW, or null. */
	public Expression getTop() {
		return top;
	}

	/** The select list; "*" is the name *. */
	public List<Expression> getColumns() {
		return columns;
	}

	public TableReference getFrom() {
		return from;
	}

	@Override
	public Expression getWhere() {
		return where;
	}

	public List<OrderByItem> getOrderBy() {
		return orderBy;
	}

	/** LIMIT's number, 0 when there is none. */
	public int getLimit() {
		return numberOf( limit );
	}

	public void setLimit( ConstantExpression limit ) {
		this.limit = limit;
	}

	/** OFFSET's number, 0 when there is none. */
	public int getOffset() {
		return numberOf( offset );
	}

	static int numberOf( Expression expression ) {
		// An absent expression gives 0. Otherwise the constant value goes through Strings.toInt
		// with 0 as the fallback, so LIMIT 10 gives 10; an expression with no constant value
		// passes null.
		return expression == null ? 0 : Strings.toInt( expression.getValue() == null ? null : expression.getValue().getValue(), 0 );
	}

	@Override
	void rewrite( ExpressionRewriter rewriter ) throws Exception {
		for ( int i = 0; i < columns.size(); i++ ) {
			Expression column = columns.get( i );
			Expression rewritten = rewriter.visit( column );
			// A rewritten expression may be a new object, so the column's alias is copied over to
			// keep the output name.
			rewritten.setAlias( column.getAlias() );
			columns.set( i, rewritten );
		}
		where = rewriter.visitCondition( where );
		for ( OrderByItem item : orderBy ) {
			item.setExpression( rewriter.visit( item.getExpression() ) );
		}
	}
}
