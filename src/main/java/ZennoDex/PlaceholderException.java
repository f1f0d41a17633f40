/*
 * Unchecked exception type that adds nothing to RuntimeException.
 */
package ZennoDex;

public class PlaceholderException  extends RuntimeException {
}
