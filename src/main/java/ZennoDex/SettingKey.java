package ZennoDex;

/**
 * The keys of the library's settings.
 */
public enum SettingKey {
	/** The pattern a JDBC URL is reduced to, with ${Server}, ${Port} and ${Database}. */
	JdbcDbUrlPattern,
	/** The names of the normalization options applied to parsed SQL (a String[]). */
	NormalizationOptions
}
