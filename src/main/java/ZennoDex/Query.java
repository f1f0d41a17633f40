/*
 * Holds a parser, with the statement it parsed, and a kind number. ProviderStatement reads the
 * statement through getCompiled to decide how to run it.
 */
package ZennoDex;

/**
 * A parsed statement to run.
 */
public class Query {

	private final SqlParser parser;
	private final int kind;

	/**
	 * @param kind The kind of query: 1 for SQL text.
	 */
	public Query( SqlParser parser, int kind ) {
		this.parser = parser;
		this.kind = kind;
	}

	/** The parser holding the statement. */
	public SqlParser getCompiled() {
		return parser;
	}

	public int getKind() {
		return kind;
	}
}
