package ZennoDex;

import java.util.TimeZone;

/**
 * The output attributes of a column.
 */
public class ColumnAttributes {
	/** The SimpleDateFormat mask of its dates; empty for the default. */
	public String dateFormat;
	/** The time zone its dates are shown in; null for this machine's. */
	public TimeZone timeZone;
}
