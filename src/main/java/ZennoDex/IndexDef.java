/*
 * Presents a Jackcess Index: the name and flags are read from it on each call, and its columns are
 * wrapped as IndexColumn objects.
 */
package ZennoDex;

import java.util.ArrayList;
import java.util.List;

import com.healthmarketscience.jackcess.Index;

/**
 * An index of an Access table.
 */
public class IndexDef extends IndexBase {

	private final Index index;

	IndexDef( Index index ) {
		this.index = index;
	}

	public String getName() {
		return index.getName();
	}

	public boolean isUnique() {
		return index.isUnique();
	}

	public boolean isPrimaryKey() {
		return index.isPrimaryKey();
	}

	public List<IndexBase.IndexColumn> getIndexColumns() {
		// A new list is built on every call, in the index's column order, so changes to the list
		// never reach the index.
		List<IndexBase.IndexColumn> columns = new ArrayList<IndexBase.IndexColumn>();
		for ( Index.Column column : index.getColumns() ) {
			columns.add( new IndexBase.IndexColumn( column ) );
		}
		return columns;
	}
}
