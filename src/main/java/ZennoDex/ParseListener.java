package ZennoDex;

/**
 * Given to SqlParser.parse, it makes the parser keep a syntax error in its error field instead of
 * throwing it.
 */
public class ParseListener {
}
