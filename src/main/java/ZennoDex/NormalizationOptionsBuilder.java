/*
 * Switches options on or off one at a time, then yields them. build copies the set, so later calls
 * to set leave options already built unchanged.
 */
package ZennoDex;

import java.util.EnumSet;
import java.util.Set;

/**
 * Builds normalization options.
 */
public class NormalizationOptionsBuilder {

	private final Set<NormalizationOption> options = EnumSet.noneOf( NormalizationOption.class );

	public void set( NormalizationOption option, Boolean value ) {
		// The value must not be null, because unboxing a null Boolean throws NullPointerException.
		if ( value ) {
			options.add( option );
		}
		else {
			options.remove( option );
		}
	}

	public NormalizationOptions build() {
		return new NormalizationOptions( EnumSet.copyOf( options ) );
	}
}
