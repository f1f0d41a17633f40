package ZennoDex;

/**
 * The options of SQL normalization.
 */
public enum NormalizationOption {
	/** A function standing alone as a condition, f(...), becomes f(...) = TRUE. */
	PredictTrue
}
