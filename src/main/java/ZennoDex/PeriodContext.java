/*
 * Makes one ValueConverter with the context, so getDateConverter always returns that same
 * instance.
 */
package ZennoDex;

/**
 * What a date period needs to make its values.
 */
public class PeriodContext {

	private final ValueConverter dateConverter = new ValueConverter();

	/** Turns the period's dates into values. */
	public ValueConverter getDateConverter() {
		return dateConverter;
	}
}
