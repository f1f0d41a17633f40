/*
 * Immutable holder for the message, SQL state, vendor error code and cause of a warning, carried
 * until it becomes a java.sql.SQLWarning.
 */
package ZennoDex;

/**
 * A warning to be reported as a SQLWarning.
 */
public class WarningInfo {

	private final String message;
	private final String sqlState;
	private final int errorCode;
	private final Throwable cause;

	public WarningInfo( String message, String sqlState, int errorCode, Throwable cause ) {
		this.message = message;
		this.sqlState = sqlState;
		this.errorCode = errorCode;
		this.cause = cause;
	}

	public String getMessage() {
		return message;
	}

	public String getSqlState() {
		return sqlState;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public Throwable getCause() {
		return cause;
	}
}
