/*
 * Stores the statement, query context and source result in setup, and run passes straight to the
 * subclass's execute. Call setup first: the fields start null and execute reads them.
 */
package ZennoDex;

/**
 * A task that runs a query on a statement and passes a result on.
 */
public abstract class AbstractQueryTask {

	private Statement statement;
	/** The query's text and parameters. */
	protected QueryContext queryContext;
	/** The result the task passes on. */
	protected ResultSet source;

	/** Sets what the task runs on. */
	public void setup( Statement statement, QueryContext queryContext, ResultSet source ) {
		this.statement = statement;
		this.queryContext = queryContext;
		this.source = source;
	}

	public Statement getStatement() {
		return statement;
	}

	/** Runs the task. */
	public ResultSet run() throws Exception {
		return execute();
	}

	protected abstract ResultSet execute() throws Exception;
}
