/*
 * Converts loose values into the forms the SQL functions use. Ints go through Strings.toInt, dates
 * become new DateValue objects built from year, month and day, and date-times become
 * java.sql.Timestamp.
 */
package ZennoDex;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.Date;

/**
 * Converts values between the types the SQL functions work on.
 */
public class ValueConverter {

	/** The value as an int, or the fallback. */
	public int toInt( Object value, int fallback ) {
		return Strings.toInt( value, fallback );
	}

	/**
	 * The value as a date: a DateValue, a java.util.Date (its date in this machine's time zone),
	 * a LocalDate or a yyyy-MM-dd text; anything else gives the fallback.
	 */
	public DateValue toDate( Object value, DateValue fallback ) {
		LocalDate date = null;
		if ( value instanceof DateValue ) {
			DateValue other = (DateValue)value;
			// A DateValue is rebuilt field by field, so the caller gets a separate object.
			return new DateValue( other.getYear(), other.getMonth(), other.getDay() );
		}
		// java.sql.Date is tested before java.util.Date because it is a subclass. Its toLocalDate
		// avoids toInstant, which java.sql.Date does not support.
		if ( value instanceof java.sql.Date ) {
			date = ((java.sql.Date)value).toLocalDate();
		}
		else if ( value instanceof Date ) {
			// A Timestamp or other java.util.Date keeps only its day in the default zone, and the
			// time of day is dropped.
			date = ((Date)value).toInstant().atZone( ZoneId.systemDefault() ).toLocalDate();
		}
		else if ( value instanceof LocalDate ) {
			date = (LocalDate)value;
		}
		else if ( value instanceof String ) {
			try {
				// Only ISO text parses: " 2024-03-05 " works after trimming, while "5/3/2024"
				// gives the fallback.
				date = LocalDate.parse( ((String)value).trim() );
			}
			catch ( DateTimeParseException ex ) {
				return fallback;
			}
		}
		// A null value or an unhandled type leaves date null and so gives the fallback.
		return date == null ? fallback : new DateValue( date.getYear(), date.getMonthValue(), date.getDayOfMonth() );
	}

	/** The date and time as a Timestamp. */
	public Object toValue( DateTimeValue value ) {
		return new Timestamp( value.getTime() );
	}
}
