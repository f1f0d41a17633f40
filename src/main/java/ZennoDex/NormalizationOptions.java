/*
 * Holds the set of normalization options in force. parse builds that set from option names, and
 * isSet reports whether a given option is in it.
 */
package ZennoDex;

import java.util.EnumSet;
import java.util.Set;

/**
 * The normalization options in force.
 */
public class NormalizationOptions {

	private final Set<NormalizationOption> options;

	/**
	 * The set is kept as given, not copied, so the caller must not change it afterwards.
	 */
	NormalizationOptions( Set<NormalizationOption> options ) {
		this.options = options;
	}

	/** Reads option names, ignoring case; names of no option are passed over. */
	public static NormalizationOptions parse( String[] names ) {
		Set<NormalizationOption> options = EnumSet.noneOf( NormalizationOption.class );
		// A null array counts as no names.
		for ( String name : names == null ? new String[0] : names ) {
			for ( NormalizationOption option : NormalizationOption.values() ) {
				// Each name is trimmed and compared ignoring case, so " predicttrue " sets
				// PredictTrue. A repeated name adds nothing more to the set.
				if ( option.name().equalsIgnoreCase( Strings.trim( name ) ) ) {
					options.add( option );
				}
			}
		}
		return new NormalizationOptions( options );
	}

	public boolean isSet( NormalizationOption option ) {
		return options.contains( option );
	}
}
