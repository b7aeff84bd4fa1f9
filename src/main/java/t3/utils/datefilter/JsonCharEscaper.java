/*
 * Guava array-based escaper whose unsafe characters, those outside the safe range with no map
 * entry, become Unicode escapes from StringEscaper.
 */
package t3.utils.datefilter;

import com.google.common.escape.ArrayBasedCharEscaper;

import java.util.Map;

class JsonCharEscaper extends ArrayBasedCharEscaper {

	JsonCharEscaper(Map nullReplacementMap, char safeMinChar, char safeMaxChar) {
		super(nullReplacementMap, safeMinChar, safeMaxChar);
	}

	@Override
	protected char[] escapeUnsafe(char c) {
		return StringEscaper.toUnicodeEscape(c);
	}
}
