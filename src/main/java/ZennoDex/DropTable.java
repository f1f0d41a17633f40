/*
 * Holds the table named by a parsed DROP TABLE statement.
 */
package ZennoDex;

/**
 * DROP TABLE table.
 */
public class DropTable extends SqlStatement {

	TableReference table;

	@Override
	public StatementType getType() {
		return StatementType.DROP_TABLE;
	}

	public TableReference getTable() {
		return table;
	}
}
