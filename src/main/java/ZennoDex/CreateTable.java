/*
 * Holds the target table and the column definitions of a CREATE TABLE. The list object is fixed
 * while its entries can change, and the table is null until set.
 */
package ZennoDex;

import java.util.ArrayList;
import java.util.List;

/**
 * CREATE TABLE table (column definitions).
 */
public class CreateTable extends SqlStatement {

	TableReference table;
	final List<ColumnDef> columns = new ArrayList<ColumnDef>();

	@Override
	public StatementType getType() {
		return StatementType.CREATE_TABLE;
	}

	public TableReference getTable() {
		return table;
	}

	public List<ColumnDef> getColumns() {
		return columns;
	}
}
