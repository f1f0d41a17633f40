/*
 * Rewrites, in place, the text cells of one column across every row of a ResultTable. Subclasses
 * supply the matching hooks, and convert calls them per row in a fixed order: prepare, isMatch,
 * findMatch, then the group reads, with resetMatches last. Matched components pass through mapPath
 * and go back into the pattern's '*' slots.
 */
package ZennoDex;

import java.util.HashMap;
import java.util.Map;

/**
 * Rewrites the path values of one column of a result by a mapping: a pattern of components,
 * each of which mapPath may replace.
 */
public abstract class PathAdapter {

	private final ResultTable results;
	private final int pathColumn;
	private final Map<String, String> replacements = new HashMap<String, String>();

	/**
	 * @param results    The results holding the paths.
	 * @param pathColumn The index of the path column.
	 * @param tableInfo  The table the results come from.
	 */
	protected PathAdapter( ResultTable results, int pathColumn, TableInfo tableInfo ) throws Exception {
		this.results = results;
		this.pathColumn = pathColumn;
	}

	/** Sets the replacement of the second lookup for a component. */
	public void setReplacement( String component, String replacement ) {
		replacements.put( component, replacement );
	}

	/**
	 * Rewrites each path of the column that matches the mapping, component by component; a path
	 * that matches nothing is left as it was.
	 */
	public void convert( String mapping ) throws Exception {
		// The pattern is the part of the normalized mapping before the first ';'. The whole value,
		// rules included, goes to prepare.
		String matchValue = normalizeMapping( mapping );
		String pattern = matchValue.split( ";" )[0];
		for ( Object[] row : results.getRows() ) {
			// Cells that are null or not text are passed over without calling any hook.
			if ( !(row[pathColumn] instanceof String) ) {
				continue;
			}
			String path = (String)row[pathColumn];
			// prepare runs for every text cell, and its two flags are used after the row whatever
			// the match result.
			boolean[] flags = prepare( matchValue, path );
			// isMatch sees the path as stored. findMatch sees the normalized full path, with
			// forward slashes and a leading slash.
			if ( isMatch( path, 0 ) && findMatch( buildPath( path, 0, true ) ) != null ) {
				String[] components = new String[getMatchCount()];
				boolean replaced = false;
				for ( int i = 0; i < components.length; i++ ) {
					String replacement = mapPath( getMatchGroup( i ) );
					// A null or empty replacement keeps the component as matched; replaced records
					// whether any component changed.
					replaced |= !Strings.isEmpty( replacement );
					components[i] = Strings.isEmpty( replacement ) ? getMatchGroup( i ) : replacement;
				}
				StringBuilder converted = new StringBuilder();
				int next = 0;
				for ( char c : pattern.toCharArray() ) {
					converted.append( c == '*' ? components[next++] : String.valueOf( c ) );
				}
				// A path whose components all stay the same keeps its stored text, even if the
				// rebuilt text would differ.
				if ( replaced ) {
					row[pathColumn] = converted.toString();
				}
			}
			// resetMatches runs for every text cell, matched or not. The second flag ends the
			// whole conversion after this row.
			resetMatches( flags[0] );
			if ( flags[1] ) {
				break;
			}
		}
	}

	/**
	 * The path with '\' as '/' and a leading '/' when normalized, cut to its first components.
	 *
	 * @param components The number of components to keep; 0 for all.
	 */
	protected String buildPath( String path, int components, boolean normalize ) {
		if ( normalize ) {
			path = path.replace( '\\', '/' );
			// Backslashes become slashes first, so a\b\c becomes /a/b/c.
			path = path.startsWith( "/" ) ? path : "/" + path;
		}
		// Splitting before each slash keeps the slashes: /a/b/c gives /a, /b and /c, so a count of
		// 2 gives /a/b. A count of 0 or less, or one at least the number of parts, returns the
		// whole path.
		String[] parts = path.split( "(?=/)" );
		return components <= 0 || components >= parts.length ? path : String.join( "", java.util.Arrays.copyOf( parts, components ) );
	}

	/** The mapping to use for a given one. */
	protected abstract String normalizeMapping( String mapping );

	/** Readies the matching of a path; returns {reset the matches afterwards, stop after it}. */
	protected abstract boolean[] prepare( String matchValue, String resultStr );

	protected abstract boolean isMatch( String path, int matchValue );

	/** The part of the element that matches, or null. */
	protected abstract String findMatch( String currentElement ) throws Exception;

	protected abstract int getMatchCount();

	protected abstract String getMatchGroup( int index );

	/** Ends the matching of a path. */
	protected abstract void resetMatches( boolean cache ) throws Exception;

	/** The replacement of a component set with setReplacement, or null. */
	protected String mapPath( String path ) {
		return replacements.get( path );
	}
}
