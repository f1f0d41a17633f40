package ZennoDex;

/**
 * A privilege on a table; Access files report none.
 */
public class PrivilegeInfo {
}
