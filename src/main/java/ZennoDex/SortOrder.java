/*
 * The parser gives Asc to every ORDER BY item that has no DESC.
 */
package ZennoDex;

/**
 * The direction of an ORDER BY item.
 */
public enum SortOrder {
	Asc, Desc
}
