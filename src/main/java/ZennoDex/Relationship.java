/*
 * Wraps a Jackcess relationship, mapping its from side to the key table and its to side to the
 * referenced table. Each getter builds new TableDef or ColumnMeta wrappers on every call, so two
 * calls never share results.
 */
package ZennoDex;

import java.util.ArrayList;
import java.util.List;

/**
 * A relationship between two tables: the key table is the primary ("one") side, the referenced
 * table the foreign-key ("many") side.
 */
public class Relationship {

	private final com.healthmarketscience.jackcess.Relationship relationship;

	Relationship( com.healthmarketscience.jackcess.Relationship relationship ) {
		this.relationship = relationship;
	}

	/**
	 * Wraps each entry in list order, one wrapper per relationship.
	 */
	static List<Relationship> wrap( List<com.healthmarketscience.jackcess.Relationship> relationships ) {
		List<Relationship> result = new ArrayList<Relationship>();
		for ( com.healthmarketscience.jackcess.Relationship relationship : relationships ) {
			result.add( new Relationship( relationship ) );
		}
		return result;
	}

	private static List<ColumnMeta> wrapColumns( List<com.healthmarketscience.jackcess.Column> columns ) {
		List<ColumnMeta> result = new ArrayList<ColumnMeta>();
		for ( com.healthmarketscience.jackcess.Column column : columns ) {
			result.add( new ColumnMeta( column ) );
		}
		return result;
	}

	public TableDef getKeyTable() {
		return new TableDef( relationship.getFromTable() );
	}

	public TableDef getReferencedTable() {
		return new TableDef( relationship.getToTable() );
	}

	public List<ColumnMeta> getKeyColumns() {
		return wrapColumns( relationship.getFromColumns() );
	}

	public List<ColumnMeta> getReferencedColumns() {
		return wrapColumns( relationship.getToColumns() );
	}

	/** Whether both sides are the same table. */
	public boolean isSelfReference() {
		// Compares the two table names ignoring case, so "Orders" and "ORDERS" count as the same
		// table.
		return relationship.getFromTable().getName().equalsIgnoreCase( relationship.getToTable().getName() );
	}

	/** Whether the relationship enforces no referential integrity. */
	public boolean isIgnored() {
		// True exactly when Jackcess reports that the relationship has no referential integrity.
		return !relationship.hasReferentialIntegrity();
	}
}
