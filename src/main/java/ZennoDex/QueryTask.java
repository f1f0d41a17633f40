/*
 * Binds the context's parameter values, when present, to a parameterized statement, then builds a
 * result from the source; binding failures and other statement types are logged, not thrown.
 */
package ZennoDex;

class QueryTask extends AbstractQueryTask {
	@Override
	protected ResultSet execute() throws Exception {
		Statement stmt = getStatement();
		if (stmt instanceof ParameterizedQuery) {
			try {
				QueryParameters qparams = queryContext.getParameters();
				if (qparams != null)
					((ParameterizedQuery) stmt).setParameters(qparams.getValues());
			} catch (QueryException e) {
				Logger.log(0, LogCategory.QUERY,
					"Query Ignored: \"{0}\". {1}", queryContext.getQuery(), ExceptionFormatter.format(e));
			}
		} else
			Logger.log(0, LogCategory.QUERY,
				"Query Ignored: \"{0}\". ", queryContext.getQuery());
		// Reached on every path, even after a logged binding failure.
		return new ResultBuilder(source, null).setFlags(0).build();
	}
}
