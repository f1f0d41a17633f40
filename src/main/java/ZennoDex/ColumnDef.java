/*
 * Holds one parsed column definition as raw text, public and with no checks of its own.
 */
package ZennoDex;

/**
 * A column of CREATE TABLE: name TYPE[(size)] [extra words].
 */
public class ColumnDef {
	public String name;
	public String typeName;
	/** The size in parentheses, or null. */
	public String size;
	/** The words after the type, such as AUTOINCREMENT, or null. */
	public String extra;
}
