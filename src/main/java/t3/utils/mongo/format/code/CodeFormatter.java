package t3.utils.mongo.format.code;

import org.apache.commons.math3.util.Pair;

/**
 * Formats single shell statements for running them as a script.
 */
public class CodeFormatter {

    private CodeFormatter() {
    }

    /**
     * The statement formatted by the shell code formatter (as written when that fails); braced
     * puts it in a block, so a shell reads the whole statement as one input.
     */
    public static String formatBodyBraced(String body, boolean braced) {
        String code = body;
        try {
            Pair<String, Integer> formatted = new t3.utils.format2.CodeFormatter().formatSource(body, 0);
            // A null result keeps the statement exactly as written, untrimmed, unlike the failure
            // path below.
            if (formatted.getFirst() != null) {
                code = formatted.getFirst().trim();
            }
        } catch (RuntimeException e) {
            code = body.trim();
        }
        // The newlines keep a trailing line comment in the code from swallowing the closing brace.
        return braced ? "{\n" + code + "\n}" : code;
    }
}
