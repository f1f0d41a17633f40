/*
 * Rewrites an IF call as a CASE call with the same owner, whose arguments are a null operand
 * followed by the IF arguments in their order.
 */
package ZennoDex;

final class IfToCaseConverter implements ExpressionConverter {

	@Override
	public Expression convert(FunctionElement exp) throws Exception {
		// The cast relies on canConvert having accepted the element.
		FunctionCall iff = (FunctionCall) exp;
		ExpressionList args = new ExpressionList();
		// CASE without an operand
		args.add(null);
		for (Expression arg : iff.getArguments())
			args.add(arg);

		return new FunctionCall("CASE", iff.getOwner(), args);
	}

	@Override
	public boolean canConvert(FunctionElement e) {
		return e instanceof FunctionCall && Strings.equalsIgnoreCase("IF", e.getName());

	}

}
