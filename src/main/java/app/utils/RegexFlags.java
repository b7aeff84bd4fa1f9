/*
 * Translates in both directions between single option letters and java.util.regex.Pattern flag
 * bits, using one table from letters to bits.
 */
package app.utils;

import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class RegexFlags {
    private RegexFlags() {
    }

    // Option letters mapped to their java.util.regex.Pattern flag bits
    static Map<Character, Integer> flagBits;

    static {
        // A LinkedHashMap keeps insertion order, so toFlagString emits letters in the order c, d,
        // i, m, s, t, u, x; for CASE_INSENSITIVE | MULTILINE it returns "im".
        flagBits = new LinkedHashMap<Character, Integer>();
        flagBits.put('c', Pattern.CANON_EQ);
        flagBits.put('d', Pattern.UNIX_LINES);
        flagBits.put('i', Pattern.CASE_INSENSITIVE);
        flagBits.put('m', Pattern.MULTILINE);
        flagBits.put('s', Pattern.DOTALL);
        flagBits.put('t', Pattern.LITERAL);
        flagBits.put('u', Pattern.UNICODE_CASE);
        flagBits.put('x', Pattern.COMMENTS);
    }

    public static int flagValue(char registeredFlag) {
        return flagBits.getOrDefault(registeredFlag, 0);
    }

    public static String toFlagString(int nativeFlags) {
        StringWriter sw = new StringWriter(8);
        flagBits.forEach(
                (flag, bitValue) -> {
                    if ((nativeFlags & bitValue) != 0) sw.write(flag);
                });
        return sw.toString();
    }

    public static int parseFlags(String flags) {
        int nativeFlags = 0;
        // Unknown letters map to 0 and are skipped, and a repeated letter ORs in the same bit
        // again, so "iiq" yields only CASE_INSENSITIVE.
        for (char flag : flags.toCharArray()) {
            final int flagBitValue = flagValue(flag);
            if (flagBitValue != 0) {
                nativeFlags |= flagBitValue;
            }
        }
        return nativeFlags;
    }
}
