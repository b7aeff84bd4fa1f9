/*
 * Regular expression building blocks for parsing tool log lines. Small patterns for numbers, names
 * and sizes are wrapped in named groups and joined into whole-line patterns. Helpers turn a size
 * such as 4 M into bytes. The patterns can be joined by string concatenation because a Pattern's
 * string form is its source regex.
 */
package t3.utils.importexport;

import java.util.regex.Pattern;

public class LogPatternBase {
	public static final Pattern NUMBER_PATTERN = Pattern.compile( "[0-9]+" );
	public static final Pattern DECIMAL_NUMBER_PATTERN = Pattern.compile( NUMBER_PATTERN + "([.][0-9]+)?" );
	public static final Pattern DATETIME_PATTERN = Pattern.compile( "(?<datetime>.*?)" );
	/**
	 * Database names stop at a slash, dot, space, quote or dollar sign, while collection names
	 * allow anything except a dollar sign; both match lazily.
	 */
	public static final Pattern DB_NAME_PATTERN = namedGroup( Pattern.compile( "[^/\\. \"$]+?" ), "db" );
	public static final Pattern COLLECTION_PATTERN = namedGroup( Pattern.compile( "[^$]+?" ), "collection" );
	public static final Pattern NAMESPACE_PATTERN = Pattern.compile( DB_NAME_PATTERN + "[.]" + COLLECTION_PATTERN );
	public static final Pattern DOCUMENTS_PATTERN = Pattern
			.compile( namedGroup( NUMBER_PATTERN, "numOfDocs" ) + "\\s+documents?" );
	public static final Pattern FAILURES_PATTERN = Pattern
			.compile( namedGroup( NUMBER_PATTERN, "numOfFailures" ) + "\\s+failures?" );

	public static final Pattern PROGRESS_BAR_PATTERN = namedGroup(
			Pattern.compile( "\\[#*[.]*\\]" ), "progressBar" );
	public static final Pattern SIZE_UNIT_PATTERN = Pattern.compile( "[KMGT]?[B]" );
	public static final Pattern ERROR_CODE_PATTERN = namedGroup(
			Pattern.compile( "E[0-9]+" ), "errorCode" );
	// ((?<group-name>pattern-string))
	public static final Pattern namedGroup( Pattern pattern, String group ) {
		// Wraps the regex in a named capturing group; for example, numOfDocs around [0-9]+ gives
		// (?<numOfDocs>[0-9]+).
		return Pattern.compile( "(?<" + group + ">" + pattern + ")" );
	}

	/**
	 * Static fields initialize in order, so any pattern field used here must be declared above.
	 */
	public static final Pattern FAILED_PATTERN = Pattern.compile( "^\\s*"
			+ DATETIME_PATTERN + "\\s*" + "(?<message>Failed:\\s*(?<error>.*?))\\s*$" );

	public static final Pattern HELP_HINT_PATTERN = Pattern.compile( "^\\s*"
			+ DATETIME_PATTERN + "\\s*" + "(?<message>try\\s'[a-zA-Z]+\\s--help'\\sfor\\smore\\sinformation)\\s*$" );

	/**
	 * Matches a datetime, a collection, then a number and unit with no space between them, such as
	 * 512MB. The number and unit are not named groups.
	 */
	public static final Pattern SIZE_LINE_PATTERN = Pattern.compile( "^\\s*"
			+ DATETIME_PATTERN + "\\s*" + COLLECTION_PATTERN + "\\s*" + NUMBER_PATTERN + SIZE_UNIT_PATTERN
			+ "\\s*$" );

	/** @param pattern unit of measure, ex: M */
	public static final long unitMultiplier( String pattern ) {
		// Only the first letter counts, in any letter case: k gives 1024, m 1024², g 1024³, t
		// 1024⁴, and anything else, including B, gives 1.
		pattern = pattern.toLowerCase();
		if ( pattern.startsWith( "k" ) ) {
			return 1024L;
		} else if ( pattern.startsWith( "m" ) ) {
			return 1024 * 1024L;
		} else if ( pattern.startsWith( "g" ) ) {
			return 1024 * 1024 * 1024L;
		} else if ( pattern.startsWith( "t" ) ) {
			return 1024 * 1024 * 1024 * 1024L;
		}
		return 1L;
	}

	/**
	 * @param number numeric part, ex: 4096
	 * @param pattern unit of measure, ex: M
	 */
	public static final long parseSize( String number, String pattern ) {
		// Decimals are allowed, so parseSize("1.5", "K") gives 1536; the cast drops any fraction
		// left after multiplying.
		final double base = Double.parseDouble( number );
		return (long) ( base * unitMultiplier( pattern ) );
	}
}
