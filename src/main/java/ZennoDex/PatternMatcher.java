/*
 * Turns the first ';'-separated part of a pattern into a regular expression with one capturing
 * group per '*'. The later parts are kept as pattern and replacement pairs. Calls must follow this
 * order: setExact and setPattern, then compile, then matches, then the match getters.
 */
package ZennoDex;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Matches paths against a pattern such as "/*&#47;*", where each '*' is one component, and holds
 * the rules that follow the pattern: "/*&#47;*;pattern=replacement;...", the rule patterns with
 * '*' and '?' wildcards.
 */
public class PatternMatcher {

	private String pattern = "";
	private boolean exact;
	private Pattern compiled;
	private Matcher match;
	private final List<String[]> rules = new ArrayList<String[]>();

	/** Whether a path must match as a whole rather than start with a match. */
	public void setExact( boolean exact ) {
		this.exact = exact;
	}

	public void setPattern( String pattern ) {
		this.pattern = pattern;
	}

	/** Reads the pattern and its rules. */
	public void compile() {
		String[] parts = pattern.split( ";" );
		StringBuilder regex = new StringBuilder();
		for ( String piece : parts[0].split( "(?=\\*)|(?<=\\*)" ) ) {
			// Each literal piece is quoted, so / becomes \Q/\E. Each '*' becomes a group that
			// stops at the next slash.
			regex.append( piece.equals( "*" ) ? "([^/]*)" : Pattern.quote( piece ) );
		}
		compiled = Pattern.compile( exact ? regex.toString() : regex + ".*" );
		rules.clear();
		for ( int i = 1; i < parts.length; i++ ) {
			// Splits at the first '=' only, so a=b=c gives the pattern a and the replacement b=c.
			rules.add( parts[i].split( "=", 2 ) );
		}
	}

	public boolean matches( String path ) {
		// The getters read this matcher, so they throw IllegalStateException unless the last call
		// here returned true.
		match = compiled.matcher( path );
		return match.matches();
	}

	/** The text of the last match. */
	public String getMatch() {
		return match.group();
	}

	/** The number of components of the pattern. */
	public int getMatchCount() {
		return match.groupCount();
	}

	/** The component at that index, from 0, of the last match. */
	public String getMatchGroup( int index ) {
		return match.group( index + 1 );
	}

	public int getRuleCount() {
		return rules.size();
	}

	public String getPattern( int rule ) {
		return rules.get( rule )[0];
	}

	public String getReplacement( int rule ) {
		// A rule with no '=' has an empty replacement.
		return rules.get( rule ).length > 1 ? rules.get( rule )[1] : "";
	}
}
