package ZennoDex;

/**
 * A column that changes with every update; Access files have none.
 */
public class VersionColumnInfo {
}
