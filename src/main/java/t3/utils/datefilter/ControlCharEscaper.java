package t3.utils.datefilter;

import com.google.common.escape.ArrayBasedCharEscaper;

import java.util.Map;

class ControlCharEscaper extends ArrayBasedCharEscaper {
    ControlCharEscaper(Map<Character, String> map, char c, char c2) {
        super(map, c, c2);
    }

    /**
     * Any char outside the given range without a map entry is written as a unicode escape.
     */
    @Override // com.google.common.escape.ArrayBasedCharEscaper
    protected char[] escapeUnsafe(char c) {
        return StringEscaper.toUnicodeEscape(c);
    }
}
