/*
 * Leaves the name, start and end to subclasses, which read the PeriodContext they are built with.
 */
package ZennoDex;

/**
 * A named range of dates, such as the last quarter, counted from today.
 */
public abstract class DatePeriod {

	/** The context the period makes its values with. */
	protected final PeriodContext context;

	protected DatePeriod( PeriodContext context ) {
		this.context = context;
	}

	/** The period's name. */
	public abstract String getName();

	/** The first moment of the period. */
	public abstract TypedValue getStart();

	/** The moment the period ends. */
	public abstract TypedValue getEnd();
}
