/*
 * Checks the TRUNC and FDWEEK functions, the last-quarter period and DateValueCast, against fixed
 * inputs and against today's date. trunc() calls the function with a null context, so its results
 * depend on the arguments alone.
 */
package ZennoDex;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.TimeZone;

import org.junit.Test;

public class ValuesAndFunctionsTest {

	private static Object trunc( Object... args ) throws Exception {
		return new TruncFunction().evaluate( null, args );
	}

	@Test
	public void truncCutsTowardZero() throws Exception {
		// Truncation cuts toward zero at the given number of decimals: 1234.567 gives 1234, and
		// -2.78 at 1 gives -2.7.
		assertEquals( new BigDecimal( "1234" ), trunc( 1234.567 ) );
		assertEquals( new BigDecimal( "2.3" ), trunc( 2.3, 1 ) );
		// A float 2.3f still gives 2.3, not the 2.2 that its binary value 2.29999995 would
		// truncate to.
		assertEquals( new BigDecimal( "2.3" ), trunc( 2.3f, 1 ) );
		assertEquals( new BigDecimal( "-2.7" ), trunc( -2.78, 1 ) );
		// Negative decimals cut left of the point: 1234.5 at -2 gives 1200, printed as 1.2E+3.
		assertEquals( "1.2E+3", trunc( 1234.5, -2 ).toString() );
		// Strings are parsed for both the value and the decimals.
		assertEquals( new BigDecimal( "12.3" ), trunc( "12.34", "1" ) );
		assertEquals( new BigDecimal( "7" ), trunc( 7 ) );
		assertNull( trunc( (Object)null ) );
		try {
			trunc( Boolean.TRUE );
			fail();
		}
		catch ( ServiceException ex ) {
			assertEquals( "The parameter is not a numeric.", ex.getMessage() );
		}
		try {
			// Three arguments are one too many and fail with code Function.
			trunc( 1, 2, 3 );
			fail();
		}
		catch ( ServiceException ex ) {
			assertEquals( "Function", ex.getCode() );
		}
	}

	@Test
	public void firstDayOfWeek() throws Exception {
		DateWeekFunction fdweek = new DateWeekFunction();
		// A Wednesday maps to the Sunday before it; a second argument of 2 moves two weeks ahead.
		assertEquals( "2024-03-03", fdweek.evaluate( null, new Object[] { java.sql.Date.valueOf( "2024-03-06" ) } ).toString() );
		assertEquals( "2024-03-17", fdweek.evaluate( null, new Object[] { "2024-03-06", 2 } ).toString() );
		LocalDate today = LocalDate.now();
		// Without a date argument, today is used; getValue runs from 1 for Monday to 7 for Sunday,
		// so % 7 subtracts 0 on a Sunday and 3 on a Wednesday.
		LocalDate sunday = today.minusDays( today.getDayOfWeek().getValue() % 7 );
		assertEquals( sunday.toString(), fdweek.evaluate( null, new Object[] { Boolean.TRUE } ).toString() );
	}

	@Test
	public void lastQuarterRunsFromPreviousToCurrentQuarter() {
		LastQuarterPeriod period = new LastQuarterPeriod( new PeriodContext() );
		LocalDate quarter = LocalDate.now().withDayOfMonth( 1 );
		// Moves back to the first month of the quarter: May gives (5 − 1) % 3 = 1 month back, so
		// April.
		quarter = quarter.minusMonths( (quarter.getMonthValue() - 1) % 3 );
		assertEquals( ValueType.DATETIME, period.getStart().getType() );
		// Start is midnight three months before that quarter start, and end is midnight at it.
		assertEquals( Timestamp.valueOf( quarter.minusMonths( 3 ).atStartOfDay() ), period.getStart().getValue() );
		assertEquals( Timestamp.valueOf( quarter.atStartOfDay() ), period.getEnd().getValue() );
	}

	@Test
	public void dateValueCastFormatsDates() throws Exception {
		DateValueCast cast = new DateValueCast();
		ColumnAttributes plain = new ColumnAttributes();
		assertEquals( "2024-03-05", cast.cast( java.sql.Date.valueOf( "2024-03-05" ), plain ) );
		ColumnAttributes own = new ColumnAttributes();
		own.dateFormat = "dd.MM.yyyy HH:mm";
		own.timeZone = TimeZone.getTimeZone( "GMT+02:00" );
		// Midnight UTC shifted to GMT+02:00 prints as 02:00 in the column's own format.
		assertEquals( "05.03.2024 02:00", cast.cast( new DateTimeValue( java.time.Instant.parse( "2024-03-05T00:00:00Z" ).toEpochMilli() ), own ) );
		assertNull( cast.cast( null, plain ) );
		// A Timestamp and a date string are both refused with code DateValueCast.
		for ( Object wrong : new Object[] { new Timestamp( 0 ), "2024-03-05" } ) {
			try {
				cast.cast( wrong, plain );
				fail();
			}
			catch ( ServiceException ex ) {
				assertEquals( "DateValueCast", ex.getCode() );
			}
		}
	}
}
