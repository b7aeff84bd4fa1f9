/*
 * Renders a java.util.regex.Pattern or a BsonRegularExpression as a Pattern.compile(...) call.
 * Both input kinds are reduced to pattern text plus a string of flag letters. A loop then turns
 * each letter into Pattern flag constants through RegexFlags. The Pattern import is registered on
 * the formatter before the text is appended. Any other value logs a warning and appends nothing.
 */
package t3.utils.codegen.bson;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.bson.BsonRegularExpression;
import org.pmw.tinylog.Logger;

import app.utils.OutputMode;
import app.utils.RegexFlags;
import t3.utils.extjson.writers.AbstractValueWriter;

class PatternSerializer extends AbstractValueWriter
{
    final JavaValueFormatter translator;

    PatternSerializer(JavaValueFormatter translator) {
        super();
        this.translator = translator;
    }

    @Override
    public void write(Object value, StringBuilder buf, OutputMode mode) {
        String pattern, flags;
        if (value instanceof Pattern) {
            Pattern pat = (Pattern) value;
            pattern = pat.pattern();
            // The Pattern bitmask is turned back into letters, so both input kinds share the
            // per-letter loop below.
            flags = RegexFlags.toFlagString(pat.flags());
        } else if (value instanceof BsonRegularExpression) {
            BsonRegularExpression pat = (BsonRegularExpression) value;
            pattern = pat.getPattern();
            flags = pat.getOptions();
        } else {
            Logger.warn("Invalid Regex serialization: " + value);
            return;
        }

        // Each letter's value is tested against nine Pattern constants. A value with several bits
        // set adds several names, a repeated letter adds its name again, and a value with none of
        // these bits adds nothing.
        List<String> flagText = new ArrayList<>();
        for (char flag : flags.toCharArray()) {
            int bit = RegexFlags.flagValue(flag);
            if ((bit & Pattern.CASE_INSENSITIVE) != 0) {
                flagText.add("Pattern.CASE_INSENSITIVE");
            }
            if ((bit & Pattern.MULTILINE) != 0) {
                flagText.add("Pattern.MULTILINE");
            }
            if ((bit & Pattern.DOTALL) != 0) {
                flagText.add("Pattern.DOTALL");
            }
            if ((bit & Pattern.UNICODE_CASE) != 0) {
                flagText.add("Pattern.UNICODE_CASE");
            }
            if ((bit & Pattern.CANON_EQ) != 0) {
                flagText.add("Pattern.CANON_EQ");
            }
            if ((bit & Pattern.UNIX_LINES) != 0) {
                flagText.add("Pattern.UNIX_LINES");
            }
            if ((bit & Pattern.LITERAL) != 0) {
                flagText.add("Pattern.LITERAL");
            }
            if ((bit & Pattern.UNICODE_CHARACTER_CLASS) != 0) {
                flagText.add("Pattern.UNICODE_CHARACTER_CLASS");
            }
            if ((bit & Pattern.COMMENTS) != 0) {
                flagText.add("Pattern.COMMENTS");
            }
        }

        translator.addImport("java.util.regex.Pattern");
        // With no names, the second argument is left out. For the pattern a"b and letters that map
        // to CASE_INSENSITIVE and MULTILINE, the output is Pattern.compile("a\"b",
        // Pattern.CASE_INSENSITIVE | Pattern.MULTILINE).
        appendText(buf, "Pattern.compile(" + translator.quote(pattern)
                + (flagText.isEmpty() ? "" : ", " + String.join(" | ", flagText)) + ")");
    }
}
