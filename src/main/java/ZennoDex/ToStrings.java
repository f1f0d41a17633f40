/*
 * Builds debugging text by collecting key=value pairs in insertion order and printing them after
 * the name. For example, builder("Col").append("a", 1).append("b", null) gives Col[a=1, b=null].
 */
package ZennoDex;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds toString texts: Name[key=value, ...].
 */
public class ToStrings {

	public static Builder builder( String name ) {
		return new Builder( name );
	}

	/** Collects the values of a toString text. */
	public static class Builder {

		private final String name;
		private final List<String> values = new ArrayList<String>();

		Builder( String name ) {
			this.name = name;
		}

		public Builder append( String key, Object value ) {
			values.add( key + "=" + value );
			return this;
		}

		@Override
		public String toString() {
			return name + values.toString();
		}
	}
}
