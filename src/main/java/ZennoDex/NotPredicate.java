/*
 * Holds the one operand that NOT negates. setOperand replaces it in place.
 */
package ZennoDex;

/**
 * NOT applied to a condition.
 */
public class NotPredicate extends Predicate {

	private Expression operand;

	public NotPredicate( Expression operand ) {
		this.operand = operand;
	}

	public Expression getOperand() {
		return operand;
	}

	public void setOperand( Expression operand ) {
		this.operand = operand;
	}
}
