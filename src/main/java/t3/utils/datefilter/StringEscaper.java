/*
 * Holds five escapers, each built from a per-character replacement map plus a safe range whose
 * lower bound is space. For an ArrayBasedCharEscaper, a mapped character gets its replacement, an
 * unmapped character outside the range goes to escapeUnsafe, and the rest are copied unchanged.
 * Every map also lists DEL and the C1 range, because these fall inside each range and would
 * otherwise be copied. toUnicodeEscape builds those entries and also backs escapeUnsafe in
 * ControlCharEscaper and QuotedCharEscaper. TextEscaper exposes WHITESPACE_ESCAPER for single-line
 * display.
 */
package t3.utils.datefilter;

import com.google.common.escape.CharEscaper;

import java.util.HashMap;
import java.util.Map;

public class StringEscaper {
    private static final char MIN_ESCAPE_CHAR = ' ';
    private static final char MAX_LATIN1_CHAR = 255;
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();
    public static final CharEscaper JAVA_ESCAPER;
    public static final CharEscaper JAVASCRIPT_ESCAPER;
    public static final CharEscaper JSON_ESCAPER;
    public static final CharEscaper STRING_LITERAL_ESCAPER;
    public static final CharEscaper WHITESPACE_ESCAPER;
    /**
     * Escaper for string values edited as text; same as JAVA_ESCAPER.
     */
    public static final CharEscaper ESCAPER;

    /**
     * Field names and other text shown on one line in combos, labels and columns: control
     * characters become spaces or unicode escapes.
     */
    public static final class TextEscaper {

        private TextEscaper() {
        }

        public static String escape(String text) {
            return WHITESPACE_ESCAPER.escape(text);
        }
    }

    // Builds the six-character unicode escape sequence (backslash, 'u', four hex digits) for the char.
    static char[] toUnicodeEscape(char c) {
        char[] escape = {'\\', 'u', 'X', 'X', 'X', 'X'};
        escape[5] = HEX_DIGITS[c & 15];
        char shift1 = (char) (c >>> 4);
        escape[4] = HEX_DIGITS[shift1 & 15];
        char shift2 = (char) (shift1 >>> 4);
        escape[3] = HEX_DIGITS[shift2 & 15];
        escape[2] = HEX_DIGITS[(char) (shift2 >>> 4) & 15];
        return escape;
    }

    static {
        Map hashMap = new HashMap<>();
        hashMap.put('\b', "\\b");
        hashMap.put('\t', "\\t");
        hashMap.put('\n', "\\n");
        hashMap.put('\f', "\\f");
        hashMap.put('\r', "\\r");
        hashMap.put('\\', "\\\\");
        addControlCharEntries(hashMap);
        // There is no double-quote entry, so quotes pass through unchanged.
        JAVA_ESCAPER = new JsonCharEscaper(hashMap, MIN_ESCAPE_CHAR, '\uffff');
        Map hashMap2 = new HashMap<>();
        hashMap2.put('\b', "\\b");
        hashMap2.put('\t', "\\t");
        hashMap2.put('\n', "\\n");
        hashMap2.put('\f', "\\f");
        hashMap2.put('\r', "\\r");
        hashMap2.put('\\', "\\\\");
        hashMap2.put('/', "\\/");
        addControlCharEntries(hashMap2);
        // Unlike the others, this map adds / to \/ and passes 255 as the upper bound of the safe
        // range.
        JAVASCRIPT_ESCAPER = new JsonStringEscaper(hashMap2, MIN_ESCAPE_CHAR, (char) 255);
        Map hashMap3 = new HashMap<>();
        hashMap3.put('\b', "\\b");
        hashMap3.put('\t', "\\t");
        hashMap3.put('\n', "\\n");
        hashMap3.put('\f', "\\f");
        hashMap3.put('\r', "\\r");
        hashMap3.put('\\', "\\\\");
        hashMap3.put('\"', "\\\"");
        addControlCharEntries(hashMap3);
        // The double-quote entry is what separates this map from JAVA_ESCAPER's.
        JSON_ESCAPER = new QuotedCharEscaper(hashMap3, MIN_ESCAPE_CHAR, '\uffff');
        Map hashMap4 = new HashMap<>();
        // Control characters map to a doubled backslash plus a letter, so a newline becomes the
        // three characters \\n. Backslash and both quote marks get a single escaping backslash.
        hashMap4.put('\b', "\\\\b");
        hashMap4.put('\t', "\\\\t");
        hashMap4.put('\n', "\\\\n");
        hashMap4.put('\f', "\\\\f");
        hashMap4.put('\r', "\\\\r");
        hashMap4.put('\\', "\\\\");
        hashMap4.put('\"', "\\\"");
        hashMap4.put('\'', "\\'");
        addControlCharEntries(hashMap4);
        STRING_LITERAL_ESCAPER = new JsonStringEscaperAlt(hashMap4, MIN_ESCAPE_CHAR, '\uffff');
        Map hashMap5 = new HashMap<>();
        // Newline and form feed become one space, tab becomes four spaces, and backspace and
        // carriage return are dropped, so "a\r\nb" becomes "a b". Backslash has no entry and stays
        // as it is.
        hashMap5.put('\b', "");
        hashMap5.put('\t', "    ");
        hashMap5.put('\n', " ");
        hashMap5.put('\f', " ");
        hashMap5.put('\r', "");
        addControlCharEntries(hashMap5);
        WHITESPACE_ESCAPER = new ControlCharEscaper(hashMap5, MIN_ESCAPE_CHAR, '\uffff');
        ESCAPER = JAVA_ESCAPER;
    }

    // DEL and the C1 control range are always written as unicode escapes.
    private static void addControlCharEntries(Map map) {
        for (char c = '\u007f'; c <= '\u009f'; c = (char) (c + 1)) {
            map.put(Character.valueOf(c), new String(toUnicodeEscape(c)));
        }
    }
}
