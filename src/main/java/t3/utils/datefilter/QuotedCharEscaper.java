package t3.utils.datefilter;

import com.google.common.escape.ArrayBasedCharEscaper;

import java.util.Map;

class QuotedCharEscaper extends ArrayBasedCharEscaper {
    QuotedCharEscaper(Map<Character, String> map, char c, char c2) {
        super(map, c, c2);
    }

    /**
     * Chars outside the safe range and absent from the map always become a six-char unicode
     * escape.
     */
    @Override // com.google.common.escape.ArrayBasedCharEscaper
    protected char[] escapeUnsafe(char c) {
        return StringEscaper.toUnicodeEscape(c);
    }
}
