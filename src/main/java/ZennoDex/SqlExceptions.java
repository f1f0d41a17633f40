package ZennoDex;

import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.List;

public class SqlExceptions {

	/**
	 * Appends new warnings to the end of the chain and returns its head; with no current warnings
	 * the first new one becomes the head. A null list leaves the chain unchanged.
	 */
	public static SQLWarning chain( SQLWarning currentWarnings, List<WarningInfo> additionalWarnings ) {

		SQLWarning lastWarning = currentWarnings;

		// Point to the last warning in chain.
		while ( lastWarning != null ) {
			SQLWarning nextWarning = lastWarning.getNextWarning();
			if ( nextWarning == null ) {
				break;
			}

			lastWarning = nextWarning;
		}

		// Chain the new warnings to the end of chain.
		if ( additionalWarnings != null ) {
			for ( int i = 0; i < additionalWarnings.size(); i++ ) {
				WarningInfo additionalWarning = additionalWarnings.get( i );
				SQLWarning warning = new SQLWarning( additionalWarning.getMessage(),
						additionalWarning.getSqlState(),
						additionalWarning.getErrorCode(),
						additionalWarning.getCause() );

				// lastWarning is null only while the chain is still empty.
				if ( lastWarning != null ) {
					lastWarning.setNextWarning( warning );
				}
				else {
					currentWarnings = warning;
				}

				lastWarning = warning;
			}
		}

		return currentWarnings;
	}

	/**
	 * Reduces a URL to the form given by the JdbcDbUrlPattern setting, in lower case.
	 *
	 * @param url The URL to reduce.
	 * @return The reduced URL.
	 */
	public static String normalizeUrl( String url )
			throws SQLException {
		// Only the pattern is lowercased; url is passed as given.
		return Strings.extract( url, Settings.CURRENT.getValue( SettingKey.JdbcDbUrlPattern,
				"${Server}:${Port}/${Database}" ).toLowerCase() );
	}

	/**
	 * Converts an exception to a SQLException, using one wrapped in its cause chain if present.
	 *
	 * @param exc The exception to transform.
	 * @return A SQLException derived from the supplied exception.
	 */
	public static SQLException toSqlException( Exception exc ) {
		if ( exc == null ) {
			return null;
		}

		// Stays 0 unless a ServiceException carries a numeric code; a deeper one overwrites an
		// outer one.
		int status = 0;
		SQLException sqlException = null;
		Throwable track = exc;
		do {
			// The first wrapper found is returned as is, and any status gathered is ignored.
			if ( track instanceof SqlExceptionWrapper ) {
				sqlException = ((SqlExceptionWrapper)track).getSqlException();
				break;
			}
			if ( track instanceof ServiceException ) {
				ServiceException serviceException = (ServiceException)track;
				try {
					status = Strings.toInt( serviceException.getCode(), 0 );
				}
				catch ( ServiceException ignored ) {
				}
			}

			track = track.getCause();
		} while ( track != null );

		// if the underlying sqlException is not return, return a new instance.
		return sqlException == null
				? SqlExceptions.create( ExceptionMessages.describe( exc ), status )
				: sqlException;
	}

	public static SQLException create( String msg ) {
		return create( msg, 0 );
	}

	public static SQLException create( String msg, int vendorCode ) {
		// HY000 is the generic SQLState for a general error.
		return new SQLException( msg, "HY000", vendorCode );
	}
}
