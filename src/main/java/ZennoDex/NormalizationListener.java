package ZennoDex;

/**
 * Told of the changes normalization makes; no listener is needed to normalize.
 */
public interface NormalizationListener {
}
