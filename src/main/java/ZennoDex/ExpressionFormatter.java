/*
 * Turns an expression tree back into SQL text by recursion. formatExpression dispatches on the
 * node's class, formatFunction handles CASE, operators and named calls, and formatList joins items
 * with commas. Every name passes through formatIdentifier, the one hook a subclass overrides to
 * quote names its own way.
 */
package ZennoDex;

import java.util.ArrayList;
import java.util.List;

/**
 * Prints expressions as SQL that SqlParser reads again. Names are printed in brackets when they
 * are no plain word; a dialect prints them its own way by overriding formatIdentifier.
 */
public class ExpressionFormatter {

	/** The expression as SQL; null prints as nothing. */
	public String formatExpression( Expression expression ) {
		if ( expression == null ) {
			return "";
		}
		if ( expression instanceof ConstantExpression ) {
			ConstantValue value = expression.getValue();
			switch ( value.getKind() ) {
				case NAME:
					List<String> parts = new ArrayList<String>();
					// A dotted name is split and each part is quoted on its own, so my table.id
					// prints as [my table].id, while a * part stays bare, as in T.*.
					for ( String part : value.getText( "" ).split( "\\." ) ) {
						parts.add( part.equals( "*" ) ? part : formatIdentifier( part ) );
					}
					return String.join( ".", parts );
				case STRING:
					// Single quotes inside the text are doubled, so O'Neil prints as 'O''Neil'.
					return "'" + value.getText( "" ).replace( "'", "''" ) + "'";
				default:
					return value.getText( "NULL" );
			}
		}
		if ( expression instanceof ParameterExpression ) {
			return ((ParameterExpression)expression).getName();
		}
		if ( expression instanceof FunctionCall ) {
			return formatFunction( (FunctionCall)expression );
		}
		if ( expression instanceof ExpressionGroup ) {
			return "(" + formatList( ((ExpressionGroup)expression).getItems() ) + ")";
		}
		if ( expression instanceof NotPredicate ) {
			return "NOT " + formatExpression( ((NotPredicate)expression).getOperand() );
		}
		// Any node not matched above must be a Comparison; a node of another type throws
		// ClassCastException here.
		Comparison comparison = (Comparison)expression;
		if ( comparison.getOperator().equals( "PREDICT TRUE" ) ) {
			// Holds when its function does: only the function is printed.
			return formatExpression( comparison.getRight() instanceof FunctionCall ? comparison.getRight() : comparison.getLeft() );
		}
		// A modifier sits on either side of the operator with one space each: for example, left x,
		// leading modifier NOT, operator LIKE and right 'a%' print as x NOT LIKE 'a%'.
		String text = formatExpression( comparison.getLeft() ) + " "
				+ (comparison.getLeadingModifier() == null ? "" : comparison.getLeadingModifier() + " ")
				+ comparison.getOperator()
				+ (comparison.getTrailingModifier() == null ? "" : " " + comparison.getTrailingModifier()) + " "
				+ formatExpression( comparison.getRight() );
		// Logical comparisons are wrapped in parentheses, so a nested AND or OR keeps its grouping
		// when the text is parsed again.
		return comparison.isLogical() ? "(" + text + ")" : text;
	}

	private String formatFunction( FunctionCall call ) {
		List<Expression> args = call.getArguments();
		String name = call.getName();
		if ( name.equals( "CASE" ) ) {
			StringBuilder text = new StringBuilder( "CASE" );
			// A null first argument means a CASE with no operand, and nothing is printed for it.
			if ( args.get( 0 ) != null ) {
				text.append( ' ' ).append( formatExpression( args.get( 0 ) ) );
			}
			int i = 1;
			// Arguments from index 1 on are read as WHEN and THEN pairs: for x, 1, 'a', 'b' the
			// loop prints WHEN 1 THEN 'a' and stops at i = 3.
			for ( ; i + 1 < args.size(); i += 2 ) {
				text.append( " WHEN " ).append( formatExpression( args.get( i ) ) ).append( " THEN " )
						.append( formatExpression( args.get( i + 1 ) ) );
			}
			// One argument left over after the pairs is the ELSE value, so the example ends as
			// CASE x WHEN 1 THEN 'a' ELSE 'b' END.
			if ( i < args.size() ) {
				text.append( " ELSE " ).append( formatExpression( args.get( i ) ) );
			}
			return text.append( " END" ).toString();
		}
		if ( SqlParser.isOperator( name ) ) {
			// A single operand prints as a prefix, as in -x; otherwise the first two operands
			// print inside parentheses, which keeps precedence when the text is parsed again.
			return args.size() == 1 ? name + formatExpression( args.get( 0 ) )
					: "(" + formatExpression( args.get( 0 ) ) + " " + name + " " + formatExpression( args.get( 1 ) ) + ")";
		}
		// Only the owner passes through formatIdentifier; the function name is printed as stored,
		// and options come before the arguments.
		return (call.hasOwner() ? formatIdentifier( call.getOwner() ) + "." : "") + name + "("
				+ (call.getOptions() == null ? "" : call.getOptions() + " ")
				+ formatList( args.toArray( new Expression[args.size()] ) ) + ")";
	}

	private String formatList( Expression[] items ) {
		List<String> texts = new ArrayList<String>();
		for ( Expression item : items ) {
			texts.add( formatExpression( item ) );
		}
		return String.join( ", ", texts );
	}

	/** A table, column or alias name. */
	public String formatIdentifier( String name ) {
		// A name stays bare only when it is a plain word that SqlParser.isKeyword rejects, so
		// First Name prints as [First Name].
		return name.matches( "[A-Za-z_][A-Za-z0-9_]*" ) && !SqlParser.isKeyword( name ) ? name : "[" + name + "]";
	}
}
