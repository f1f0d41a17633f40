/*
 * Immutable owner-and-name pair for a statement's target table. getText renders it back to SQL
 * through ExpressionFormatter and leaves out the owner and its dot when the owner is null.
 */
package ZennoDex;

/**
 * The table a statement reads or writes, with its owner when written as owner.name.
 */
public class TableReference {

	private final String owner;
	private final String name;

	public TableReference( String owner, String name ) {
		this.owner = owner;
		this.name = name;
	}

	public String getOwner() {
		return owner;
	}

	public String getName() {
		return name;
	}

	/** The reference as SQL. */
	public String getText() {
		ExpressionFormatter formatter = new ExpressionFormatter();
		return (owner == null ? "" : formatter.formatIdentifier( owner ) + ".") + formatter.formatIdentifier( name );
	}
}
