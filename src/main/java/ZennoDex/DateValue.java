/*
 * Wraps a LocalDate as a mutable date: the constructor and today() build it from year, month and
 * day, addDays replaces the held value, and the getters and toString read it back.
 */
package ZennoDex;

import java.time.LocalDate;

/**
 * A date without time, months 1 to 12.
 */
public class DateValue {

	private LocalDate date;

	public DateValue( int year, int month, int day ) {
		// LocalDate.of throws DateTimeException for an impossible date, such as month 13 or 30
		// February.
		date = LocalDate.of( year, month, day );
	}

	/** Today's date. */
	public static DateValue today() {
		LocalDate now = LocalDate.now();
		return new DateValue( now.getYear(), now.getMonthValue(), now.getDayOfMonth() );
	}

	/** Moves the date by a number of days. */
	public void addDays( int days ) {
		date = date.plusDays( days );
	}

	/** The day of the week: 0 for Sunday to 6 for Saturday. */
	public int getDayOfWeek() {
		// DayOfWeek numbers Monday 1 to Sunday 7, so the remainder keeps Monday to Saturday as 1
		// to 6 and turns Sunday's 7 into 0.
		return date.getDayOfWeek().getValue() % 7;
	}

	public int getYear() {
		return date.getYear();
	}

	public int getMonth() {
		return date.getMonthValue();
	}

	public int getDay() {
		return date.getDayOfMonth();
	}

	/** The date as yyyy-MM-dd. */
	@Override
	public String toString() {
		return date.toString();
	}
}
