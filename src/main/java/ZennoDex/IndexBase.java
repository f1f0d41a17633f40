/*
 * Gives index classes a shared column type that exposes a Jackcess index column's name and sort
 * direction.
 */
package ZennoDex;

/**
 * What indexes have in common: their columns.
 */
public abstract class IndexBase {

	/** A column of an index with its direction. */
	public static class IndexColumn {

		private final com.healthmarketscience.jackcess.Index.Column column;

		IndexColumn( com.healthmarketscience.jackcess.Index.Column column ) {
			// The Jackcess column is kept, and each getter reads it when called.
			this.column = column;
		}

		public String getColumnName() {
			return column.getName();
		}

		public boolean isAscending() {
			return column.isAscending();
		}
	}
}
