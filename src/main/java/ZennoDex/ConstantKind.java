/*
 * Lists the kinds a ConstantValue can have, literal or name.
 */
package ZennoDex;

/**
 * The kinds of constants: literals, and the names of columns and tables.
 */
public enum ConstantKind {
	NULL, NUMBER, STRING, BOOLEAN, NAME
}
