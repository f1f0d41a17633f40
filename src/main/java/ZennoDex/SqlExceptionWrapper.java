/*
 * Lets a SQLException pass through code that cannot throw checked exceptions; callers unwrap it
 * with getSqlException.
 */
package ZennoDex;

import java.sql.SQLException;

/**
 * Carries a SQLException through code that throws unchecked exceptions.
 */
public class SqlExceptionWrapper extends RuntimeException {

	public SqlExceptionWrapper( SQLException cause ) {
		super( cause );
	}

	/** The wrapped SQLException. */
	public SQLException getSqlException() {
		// The cast holds because the only constructor sets a SQLException as the cause, and
		// Throwable lets a cause be set only once.
		return (SQLException)getCause();
	}
}
