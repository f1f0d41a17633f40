package ZennoDex;

/**
 * An expression that is true or false.
 */
public abstract class Predicate extends Expression {
}
