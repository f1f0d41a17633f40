/*
 * Pairs an ORDER BY expression with its sort direction. Code in the package can replace the
 * expression, but the direction is fixed when the item is made.
 */
package ZennoDex;

/**
 * An expression of ORDER BY with its direction.
 */
public class OrderByItem {

	private Expression expression;
	private final SortOrder sortOrder;

	public OrderByItem( Expression expression, SortOrder sortOrder ) {
		this.expression = expression;
		this.sortOrder = sortOrder;
	}

	public Expression getExpression() {
		return expression;
	}

	void setExpression( Expression expression ) {
		this.expression = expression;
	}

	public SortOrder getSortOrder() {
		return sortOrder;
	}
}
