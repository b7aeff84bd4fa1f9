/*
 * Converts an SQL LIKE pattern into an anchored, case-insensitive Java regex. toRegex resets the
 * cursor state and calls translateNext repeatedly. Each call appends the regex for one token to
 * out and returns how many pattern characters it consumed. % becomes .*, _ becomes ., and an
 * escape character makes the next character literal. When brackets are enabled, [...] passes
 * through as a character class with its specials escaped.
 */
package t3.utils.query.tree;

import java.util.Set;
import java.util.regex.Pattern;

import com.google.common.collect.Sets;

/**
 * An SQL LIKE pattern to Java regular expression converter.
 */
public class LikePattern {
	/** Escape characters for RexEx magic */
	public static final Set regexSpecials = Sets.newHashSet('\\', '[', '(', ')', ']', '^', '$', '*', '{', '}', '?', '|', '+', ',', '.');

	/** Escape characters for RexEx character classes */
	public static final Set classSpecials = Sets.newHashSet('\\', '[', ']', '&', '^');
	
	private final String pattern;
	private final char negationChar = '^';
	private final Character escapeChar;
	protected char wildcardMany = '%';
	protected char wildcardOne = '_';
	private final boolean bracketsEnabled;

	private boolean inClass = false;
	private int index = 0;
	private StringBuilder out;

	public LikePattern(String pattern, Character escapeChar, boolean bracketsEnabled) {
		this.pattern = pattern;
		this.escapeChar = escapeChar;
		this.bracketsEnabled = bracketsEnabled;
	}
	
	public LikePattern(String pattern, boolean bracketsEnabled) {
		this(pattern, '\\', bracketsEnabled);
	}
	
	/**
	 * Resetting out, index and inClass first lets one instance build the regex more than once. For
	 * example, "a_b%" becomes "^a.b.*$".
	 */
	protected String toRegex() {
		out = new StringBuilder();
		index = 0;
		inClass = false;
		while (index < pattern.length())
			index += translateNext();
		return '^' + out.toString() + '$';
	}
	
	public Pattern toPattern() {
		// case-insensitive matching
		return Pattern.compile(toRegex(), Pattern.CASE_INSENSITIVE);
	}
	
	private int translateNext() {
		if ((escapeChar != null) && (pattern.charAt(index) == escapeChar)) {
			out.append(escapeLiteral(pattern.charAt(index+1)));
			return 2;
		} else if (bracketsEnabled && !inClass && (pattern.charAt(index) == '[')) {
			inClass = true;
			out.append('[');
			// A ^ right after [ negates the class, so "[^ab]" stays "[^ab]", unless ^ is also the
			// escape character.
			if ((pattern.charAt(index + 1) == negationChar) && 
				((escapeChar == null) || (negationChar != escapeChar))) {
				out.append("^");
				return 2;
			} else {
				return 1;
			}
		} else if (bracketsEnabled && inClass && (pattern.charAt(index) == ']')) {
			inClass = false;
			out.append(']');
			return 1;
		} else {
			out.append(translateChar(pattern.charAt(index)));
			return 1;
		}
	}

	private String escapeLiteral(char c) {
		if (regexSpecials.contains(c))
			return "\\" + c;
		return "" + c;
	}
	
	private String translateChar(char c) {
		if (inClass) {
			if (classSpecials.contains(c))
				return "\\" + c;
			return "" + c;
		} else if (c == wildcardMany) {
			return ".*";
		} else if (c == wildcardOne) {
			return ".";
		} else
			return escapeLiteral(c);
	}
}
