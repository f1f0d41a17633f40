/*
 * Copies a result set's remaining rows into memory when constructed, then closes the source.
 */
package ZennoDex;

/**
 * The rows of a saved query.
 */
public class QueryResultSet extends ResultTable {

	private final String name;

	/**
	 * @param distinct Whether rows that repeat an earlier one are dropped.
	 */
	public QueryResultSet( String name, String owner, ResultSet rs, boolean distinct ) throws Exception {
		// Null columns make the copy keep the source's column descriptions.
		super( new ResultBuilder( rs, null ).setFlags( distinct ? ResultBuilder.DISTINCT : 0 ).build() );
		this.name = name;
		// build has already read rs to its end, so nothing more is needed from it.
		rs.close();
	}

	/** The query's name. */
	public String getName() {
		return name;
	}
}
