/*
 * Writes a Pattern or a BsonRegularExpression as a new BSONRegExp(...) call with a quoted pattern
 * and optional quoted options, and registers the BSONRegExp import.
 */
package t3.utils.javascript;

import java.util.Arrays;
import java.util.regex.Pattern;

import org.bson.BsonRegularExpression;
import org.pmw.tinylog.Logger;

import app.utils.OutputMode;
import app.utils.RegexFlags;
import t3.utils.extjson.writers.AbstractValueWriter;

class RegexSerializer extends AbstractValueWriter {
    final JsWriter formatter;

    RegexSerializer(JsWriter formatter) {
        this.formatter = formatter;
    }

    @Override
    public void write(Object value, StringBuilder builder, OutputMode mode) {
        String pattern;
        String options;

        if (value instanceof Pattern) {
            Pattern regex = (Pattern) value;

            pattern = regex.pattern();

            // Sorting the flag characters keeps the output order fixed regardless of how the flags
            // were converted; for example, mi becomes im.
            char[] f = RegexFlags.toFlagString(regex.flags()).toCharArray();
            Arrays.sort(f);
            options = new String(f);
        }
        else if (value instanceof BsonRegularExpression) {
            BsonRegularExpression regex = (BsonRegularExpression) value;

            pattern = regex.getPattern();
            options = regex.getOptions();
        }
        else {
            // Any other type is logged, and nothing is appended to the builder.
            Logger.warn("Invalid Regex serialization: " + value);
            return;
        }

        formatter.addImport("BSONRegExp");
        // The options argument is dropped when empty, giving new BSONRegExp("a") rather than new
        // BSONRegExp("a", "").
        appendText(builder, "new BSONRegExp(" + formatter.quote(pattern) + (options.isEmpty() ? "" : ", "+formatter.quote(options)) + ")");
    }
}
