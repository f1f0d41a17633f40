/*
 * Each statement's rewrite method calls visit or visitCondition on its expressions and stores what
 * comes back. visit sends predicates to visitPredicate and everything else to visitExpression.
 * visitExpression recurses into function arguments and group items before visitFunction sees the
 * call, so rewriting runs bottom-up. Subclasses override the protected visit methods to replace
 * nodes.
 */
package ZennoDex;

/**
 * Walks the expressions of a statement and replaces each with what the visit methods return.
 * By default every node is kept and its children are visited.
 */
public abstract class ExpressionRewriter {

	/** Rewrites the parser's statement in place. */
	public void rewrite( SqlParser parser ) throws Exception {
		parser.getStatement().rewrite( this );
	}

	/** Visits an expression of any kind. */
	Expression visit( Expression expression ) throws Exception {
		if ( expression == null ) {
			// A missing expression, such as an absent WHERE, stays missing, so callers need not
			// check for null.
			return null;
		}
		return expression instanceof Predicate ? visitPredicate( (Predicate)expression ) : visitExpression( expression );
	}

	/** Visits an expression that stands as a condition: a WHERE, an operand of AND, OR or NOT. */
	protected Expression visitCondition( Expression expression ) throws Exception {
		// Conditions go through this hook so that a subclass can treat them apart from plain
		// values; by default they are visited like any other expression.
		return visit( expression );
	}

	/** Visits the arguments of a function call, then the call itself. */
	protected Expression visitExpression( Expression expression ) throws Exception {
		if ( expression instanceof FunctionCall ) {
			ExpressionList<Expression> args = ((FunctionCall)expression).getArguments();
			for ( int i = 0; i < args.size(); i++ ) {
				// Arguments are replaced in the call's own list before visitFunction runs, so it
				// sees the rewritten arguments.
				args.set( i, visit( args.get( i ) ) );
			}
			// The replacement returned by visitFunction must itself be an Expression, or the cast
			// throws ClassCastException.
			return (Expression)visitFunction( (FunctionCall)expression );
		}
		if ( expression instanceof ExpressionGroup ) {
			Expression[] items = ((ExpressionGroup)expression).getItems();
			for ( int i = 0; i < items.length; i++ ) {
				// Group items are replaced in the group's own array, and the group node itself is
				// kept.
				items[i] = visit( items[i] );
			}
		}
		return expression;
	}

	/** Visits a function call whose arguments were visited. */
	protected FunctionElement visitFunction( FunctionElement function ) throws Exception {
		return function;
	}

	/** Visits the operands of a predicate. */
	protected Predicate visitPredicate( Predicate predicate ) throws Exception {
		if ( predicate instanceof NotPredicate ) {
			NotPredicate not = (NotPredicate)predicate;
			// The operand of NOT is treated as a condition.
			not.setOperand( visitCondition( not.getOperand() ) );
		}
		else if ( predicate instanceof Comparison ) {
			Comparison comparison = (Comparison)predicate;
			boolean logical = comparison.isLogical();
			// The operands of a logical comparison are visited as conditions, and those of any
			// other comparison as plain values.
			comparison.setLeft( logical ? visitCondition( comparison.getLeft() ) : visit( comparison.getLeft() ) );
			comparison.setRight( logical ? visitCondition( comparison.getRight() ) : visit( comparison.getRight() ) );
		}
		// The predicate itself is never replaced here, and predicate kinds other than these two
		// pass through untouched.
		return predicate;
	}
}
