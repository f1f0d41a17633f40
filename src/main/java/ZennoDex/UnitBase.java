package ZennoDex;

/**
 * The base of the library's units.
 */
public abstract class UnitBase {
}
