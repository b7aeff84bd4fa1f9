/*
 * Guava escaper: characters in replacementMap use their entry, characters outside safeMin..safeMax
 * become StringEscaper.toUnicodeEscape output, and the rest pass through.
 */
package t3.utils.datefilter;

import com.google.common.escape.ArrayBasedCharEscaper;

import java.util.Map;

class JsonStringEscaper extends ArrayBasedCharEscaper {

	JsonStringEscaper (Map<Character, String> replacementMap, char safeMin, char safeMax) {
		super (replacementMap, safeMin, safeMax);
	}

	@Override
	protected char[] escapeUnsafe(char c) {
        return StringEscaper.toUnicodeEscape(c);
	}
}
