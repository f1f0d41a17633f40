/*
 * The statement kinds that SqlStatement.getType reports.
 */
package ZennoDex;

/**
 * The kinds of statements.
 */
public enum StatementType {
	SELECT, INSERT, UPDATE, DELETE, CREATE_TABLE, DROP_TABLE
}
