/*
 * An unchecked error that carries a short code naming its source, such as "SQL" for SqlParser's
 * syntax errors.
 */
package ZennoDex;

/**
 * An error of the library, with a code.
 */
public class ServiceException extends RuntimeException {

	private final String code;

	public ServiceException( String code, String message ) {
		super( message );
		this.code = code;
	}

	/** The error's code. */
	public String getCode() {
		return code;
	}
}
