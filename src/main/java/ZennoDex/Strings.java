/*
 * Static helpers for the text handling of the rest of the code. They cover lenient parsing of
 * booleans and ints with fallbacks, null-tolerant comparison and search, wildcard matching of
 * names, path joining, the upper-case stored form of names, and reducing JDBC URLs to a pattern.
 */
package ZennoDex;

import java.io.File;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Null-safe string helpers.
 */
public class Strings {

	/**
	 * Reads a boolean: a Boolean as is, "true"/"yes"/"1" and "false"/"no"/"0" in any case;
	 * anything else gives the fallback.
	 */
	public static boolean toBoolean( Object value, boolean fallback ) {
		if ( value instanceof Boolean ) {
			return (Boolean)value;
		}
		// Null becomes empty text, which matches neither list and so gives the fallback.
		// Surrounding spaces are dropped, so " Yes " reads as true.
		String text = value == null ? "" : value.toString().trim();
		// Of the digits, only "1" and "0" count; "2" or "-1" give the fallback.
		if ( text.equalsIgnoreCase( "true" ) || text.equalsIgnoreCase( "yes" ) || text.equals( "1" ) ) {
			return true;
		}
		if ( text.equalsIgnoreCase( "false" ) || text.equalsIgnoreCase( "no" ) || text.equals( "0" ) ) {
			return false;
		}
		return fallback;
	}

	/**
	 * Reads an int from a Number or its text; null or unparsable text gives the fallback.
	 */
	public static int toInt( Object value, int fallback ) {
		if ( value instanceof Number ) {
			// A Number is truncated, not rounded: 3.9 gives 3. A long outside the int range is
			// narrowed as intValue narrows it.
			return ((Number)value).intValue();
		}
		try {
			// The text must be a plain integer. "12" gives 12, while "12.5", "" or a Boolean's
			// "true" throw and give the fallback.
			return value == null ? fallback : Integer.parseInt( value.toString().trim() );
		}
		catch ( NumberFormatException ex ) {
			return fallback;
		}
	}

	/** Compares ignoring case; two nulls are equal. */
	public static boolean equalsIgnoreCase( String value, String other ) {
		// A null value equals only a null other; a non-null value compared with a null other gives
		// false.
		return value == null ? other == null : value.equalsIgnoreCase( other );
	}

	/** Whether the text is null or empty. */
	public static boolean isEmpty( String value ) {
		return value == null || value.isEmpty();
	}

	/** Whether the text is null or empty. */
	public static boolean isNullOrEmpty( String value ) {
		return isEmpty( value );
	}

	/**
	 * Matches the value against a pattern in which '*' stands for any run of characters and '?'
	 * for one character, ignoring case. A null value or pattern never matches.
	 */
	public static boolean matches( String value, String pattern ) {
		if ( value == null || pattern == null ) {
			return false;
		}
		StringBuilder regex = new StringBuilder();
		// Splitting just before and after each '*' and '?' keeps the wildcards as parts of their
		// own: "Cust*r?" becomes "Cust", "*", "r", "?".
		for ( String part : pattern.split( "(?=[*?])|(?<=[*?])" ) ) {
			// Literal parts are quoted, so regex characters in names such as '.' or '(' match only
			// themselves. "Cust*r?" becomes \QCust\E.*\Qr\E.
			regex.append( part.equals( "*" ) ? ".*" : part.equals( "?" ) ? "." : Pattern.quote( part ) );
		}
		// DOTALL lets the wildcards cover line breaks too. matches() requires the whole value to
		// fit, so "Cust*" matches "Customers" but not "MyCustomers".
		return Pattern.compile( regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL )
				.matcher( value ).matches();
	}

	/** The same match as {@link #matches(String, String)}. */
	public static boolean matchesIgnoreCase( String value, String pattern ) {
		return matches( value, pattern );
	}

	/** Whether the text holds the part. */
	public static boolean contains( String value, String part, boolean ignoreCase ) {
		if ( value == null || part == null ) {
			return false;
		}
		return ignoreCase ? value.toLowerCase( Locale.ROOT ).contains( part.toLowerCase( Locale.ROOT ) )
				: value.contains( part );
	}

	/** Whether one of the values equals the given one. */
	public static boolean contains( String[] values, String value, boolean ignoreCase ) {
		for ( String item : values ) {
			// With ignoreCase, a null item matches a null value, since equalsIgnoreCase treats two
			// nulls as equal.
			if ( ignoreCase ? equalsIgnoreCase( item, value ) : value.equals( item ) ) {
				return true;
			}
		}
		return false;
	}

	/** Replaces every occurrence of a part; null stays null. */
	public static String replace( String value, String part, String replacement ) {
		// String.replace works literally, not as a regex, so a '.' in the part is only a dot.
		return value == null ? null : value.replace( part, replacement );
	}

	/** Trims the text; null stays null. */
	public static String trim( String value ) {
		return value == null ? null : value.trim();
	}

	/** Whether the path is absolute on this system. */
	public static boolean isAbsolutePath( String path ) {
		// java.io.File judges this for the running system, so a drive-letter path counts as
		// absolute only on Windows.
		return path != null && new File( path ).isAbsolute();
	}

	/** Joins a folder and a file name. */
	public static String combinePath( String folder, String name ) {
		// java.io.File treats a null folder as absent, so the result is just the name.
		return new File( folder, name ).getPath();
	}

	/** The form under which a name is stored: trimmed and upper-case. */
	public static String normalizeName( String name ) {
		// Locale.ROOT keeps the result independent of the machine's language, so "id" always
		// becomes "ID".
		return name == null ? null : name.trim().toUpperCase( Locale.ROOT );
	}

	/** The message of an exception, or its class name when it has none. */
	public static String errorMessage( Exception exc ) {
		// Falling back to the class name means the result is never empty.
		return isEmpty( exc.getMessage() ) ? exc.getClass().getName() : exc.getMessage();
	}

	private static final Pattern URL = Pattern.compile(
			"^[^:]+:[^:]*:?//([^:/;?]*)(?::(\\d+))?(?:/([^;?]*))?(.*)$" );
	/**
	 * Finds databaseName= or database= after ';', '?' or '&', in any case, and takes the value up
	 * to the next ';' or '&'.
	 */
	private static final Pattern DATABASE_PROPERTY = Pattern.compile(
			"[;?&](?:databaseName|database)=([^;&]*)", Pattern.CASE_INSENSITIVE );

	/**
	 * Reduces a JDBC URL (jdbc:sub://host:port/db or jdbc:sub://host:port;databaseName=db) to the
	 * pattern, whose ${server}, ${port} and ${database} placeholders are matched without regard to
	 * case. A URL of another form is returned as it is.
	 */
	public static String extract( String url, String pattern ) {
		// A null URL, or one of neither form, comes back unchanged without the pattern being
		// applied.
		Matcher parts = url == null ? null : URL.matcher( url );
		if ( parts == null || !parts.matches() ) {
			return url;
		}
		String database = parts.group( 3 );
		Matcher property = DATABASE_PROPERTY.matcher( parts.group( 4 ) );
		if ( isEmpty( database ) && property.find() ) {
			database = property.group( 1 );
		}
		// quoteReplacement stops a '$' or backslash in a value from being read as a group
		// reference. A missing port or database becomes empty text.
		String result = pattern.replaceAll( "(?i)\\$\\{server\\}", Matcher.quoteReplacement( parts.group( 1 ) ) );
		result = result.replaceAll( "(?i)\\$\\{port\\}", Matcher.quoteReplacement( parts.group( 2 ) == null ? "" : parts.group( 2 ) ) );
		return result.replaceAll( "(?i)\\$\\{database\\}", Matcher.quoteReplacement( database == null ? "" : database ) );
	}
}
