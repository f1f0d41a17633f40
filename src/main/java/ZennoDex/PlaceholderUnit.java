/*
 * Subclass of UnitBase with no state or behavior of its own.
 */
package ZennoDex;

class PlaceholderUnit extends UnitBase {
}
