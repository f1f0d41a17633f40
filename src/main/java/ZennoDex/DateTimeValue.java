/*
 * Wraps a Calendar in this machine's time zone and converts at each call between its zero-based
 * months and months 1 to 12.
 */
package ZennoDex;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * A date and time in this machine's time zone, months 1 to 12.
 */
public class DateTimeValue {

	private final Calendar calendar = Calendar.getInstance();

	/** Now. */
	public DateTimeValue() {
	}

	/** The moment given in milliseconds since 1970. */
	public DateTimeValue( long time ) {
		calendar.setTimeInMillis( time );
	}

	public DateTimeValue( int year, int month, int day, int hour, int minute, int second ) {
		// clear resets every field, so the milliseconds of now do not carry into the result.
		calendar.clear();
		// Calendar is lenient by default, so month 13 rolls into January of the next year.
		calendar.set( year, month - 1, day, hour, minute, second );
	}

	/** Moves the date by a number of months. */
	public void addMonths( int months ) {
		// The day is clamped when it does not fit: the 31st moved one month into a 30-day month
		// becomes the 30th.
		calendar.add( Calendar.MONTH, months );
	}

	public int getYear() {
		return calendar.get( Calendar.YEAR );
	}

	public int getMonth() {
		return calendar.get( Calendar.MONTH ) + 1;
	}

	/** The moment in milliseconds since 1970. */
	public long getTime() {
		return calendar.getTimeInMillis();
	}

	/**
	 * Formats the moment with a SimpleDateFormat mask, in the time zone given (this machine's
	 * when null).
	 */
	public String format( String mask, TimeZone timeZone ) {
		SimpleDateFormat format = new SimpleDateFormat( mask );
		format.setTimeZone( timeZone == null ? TimeZone.getDefault() : timeZone );
		return format.format( calendar.getTime() );
	}
}
