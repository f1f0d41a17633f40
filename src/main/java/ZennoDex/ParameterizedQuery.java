package ZennoDex;

/**
 * A statement that takes parameter values ahead of its next query.
 */
public interface ParameterizedQuery {
	/** The parameters of the next executeQuery that is given none. */
	public void setParameters( Parameters parameters );
}
