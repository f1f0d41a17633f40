/*
 * Holds the flags and locale that a connection reads values with. By default strict is on, both
 * date options are off, and the locale is the machine's default at the moment the object is made.
 */
package ZennoDex;

import java.util.Locale;

/**
 * How a connection reads and converts values.
 */
public class ConnectionOptions implements Cloneable {

	/** The options of a connection that sets none. */
	public static final ConnectionOptions DEFAULT = new ConnectionOptions();

	private boolean strict = true;
	private Locale locale = Locale.getDefault();
	private boolean replaceInvalidDatesWithNull;
	private boolean convertDateTimeToGmt;

	/** A copy to change. */
	public ConnectionOptions copy() {
		try {
			// Because the class implements Cloneable, clone cannot fail here; the copy has the
			// same flag values and the same locale object.
			return (ConnectionOptions)clone();
		}
		catch ( CloneNotSupportedException ex ) {
			throw new IllegalStateException( ex );
		}
	}

	public void setStrict( boolean strict ) {
		this.strict = strict;
	}

	public boolean isStrict() {
		return strict;
	}

	public void setLocale( Locale locale ) {
		this.locale = locale;
	}

	public Locale getLocale() {
		return locale;
	}

	/** Whether a date outside the target's range becomes null instead of failing. */
	public boolean isReplaceInvalidDatesWithNull() {
		return replaceInvalidDatesWithNull;
	}

	public void setReplaceInvalidDatesWithNull( boolean replaceInvalidDatesWithNull ) {
		this.replaceInvalidDatesWithNull = replaceInvalidDatesWithNull;
	}

	/** Whether dates are read as GMT. */
	public boolean isConvertDateTimeToGmt() {
		return convertDateTimeToGmt;
	}

	public void setConvertDateTimeToGmt( boolean convertDateTimeToGmt ) {
		this.convertDateTimeToGmt = convertDateTimeToGmt;
	}
}
