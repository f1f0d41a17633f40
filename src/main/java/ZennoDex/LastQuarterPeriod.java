package ZennoDex;

class LastQuarterPeriod extends DatePeriod {

	public LastQuarterPeriod(PeriodContext args) {
		super(args);
	}

	@Override
	public String getName() {
		return "LAST_QUARTER";
	}

	/**
	 * Return the start date of last quarter
	 */
	@Override
	public TypedValue getStart() {
		DateTimeValue date = new DateTimeValue();
		//Move to the first month of last quarter
		int monthsToMove = -1 * ( ( ( date.getMonth() - 1) % 3) + 3);
		date.addMonths(monthsToMove);
		//Get first day & midnight
		date = new DateTimeValue(date.getYear(), date.getMonth(), 1, 0, 0, 0);
		return new TypedValue(ValueType.DATETIME, context.getDateConverter().toValue(date));
	}

	/**
	 * Return the start date of the current quarter, which ends last quarter
	 */
	@Override
	public TypedValue getEnd() {
		DateTimeValue date = new DateTimeValue();
		//Move to the first month of the current quarter
		int monthsToMove = -1 * ( ( date.getMonth() - 1) % 3);
		date.addMonths(monthsToMove);
		//Get first day & midnight
		date = new DateTimeValue(date.getYear(), date.getMonth(), 1, 0, 0, 0);
		return new TypedValue(ValueType.DATETIME, context.getDateConverter().toValue(date));
	}
}
