package ZennoDex;

import java.sql.Types;

/**
 * FDWEEK takes a date and an optional week count, returning the first day of that date's week.
 */
public class DateWeekFunction extends ScalarFunction {
	
	public DateWeekFunction() {
		super("FDWEEK", Types.DATE, 1, 2);
	}


	/**
	 * Expects a date value and returns the first day of the week for the date
	 * value, moved by the optional number of weeks.
	 */
	@Override
	public Object evaluate(
			ExecutionContext executionContext,
			Object[] parameters)
			throws Exception {

		checkArguments(parameters); 
		// today is passed as the fallback for a value that does not convert.
		DateValue date = converter.toDate(parameters[0],DateValue.today());
		date.addDays(-date.getDayOfWeek());
		if(parameters.length >=2)
		  date.addDays(7 * converter.toInt(parameters[1],0));
		return new DateValue(date.getYear(),date.getMonth(),date.getDay());
		
	}
	
}
