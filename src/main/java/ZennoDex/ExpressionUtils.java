/*
 * Tells whether an expression is a parameter, judged by its class alone.
 */
package ZennoDex;

/**
 * Questions about expressions.
 */
public class ExpressionUtils {

	/** Whether the expression is a parameter. */
	public static boolean isParameter( Expression expression ) {
		return expression instanceof ParameterExpression;
	}
}
