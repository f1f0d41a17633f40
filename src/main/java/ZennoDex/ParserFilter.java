/*
 * Base of a chain of steps linked through next, each taking a parser and returning one. log and
 * logCategory are set after construction and start as null and QUERY.
 */
package ZennoDex;

/**
 * One step of the chain a parsed statement passes before it is bound.
 */
public abstract class ParserFilter {

	/** The following step, or null. */
	protected final ParserFilter next;
	/** Where failures are logged, or null. */
	protected DriverLog log;
	/** The category failures are logged under. */
	protected LogCategory logCategory = LogCategory.QUERY;

	protected ParserFilter( ParserFilter next ) {
		this.next = next;
	}

	/** Processes the parser and hands it on. */
	public abstract SqlParser apply( SqlParser parser );
}
