/*
 * Normalizes the parser with options read from the current settings, then passes it on down the
 * filter chain.
 */
package ZennoDex;

final class NormalizationFilter extends ParserFilter {

	public NormalizationFilter(ParserFilter next) {
		super(next);
	}

	@Override
	public SqlParser apply(SqlParser parser) {
		NormalizationOptions normalization = NormalizationOptions
				.parse(Settings.CURRENT.getValue(SettingKey.NormalizationOptions, new String[0]));
		if (normalization != null) {
			try {
				parser.normalize(normalization, (NormalizationListener) null);

			} catch (Exception t) {
				// A normalization failure is only logged, and the parser still goes on to the next
				// filter.
				if (log != null)
					log.write(2, logCategory, Strings.errorMessage(t));

			}
		}
		if (next != null)
			return next.apply(parser);
		return parser;
	}

}
