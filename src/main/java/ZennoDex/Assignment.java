/*
 * Pairs a column name, fixed at construction, with the expression written to it; only code in this
 * package can replace the expression.
 */
package ZennoDex;

/**
 * A column and the value written to it.
 */
public class Assignment {

	private final String column;
	private Expression value;

	public Assignment( String column, Expression value ) {
		this.column = column;
		this.value = value;
	}

	public String getColumn() {
		return column;
	}

	public Expression getValue() {
		return value;
	}

	void setValue( Expression value ) {
		this.value = value;
	}
}
