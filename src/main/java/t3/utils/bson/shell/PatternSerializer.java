/*
 * Writes a java.util.regex.Pattern or a BsonRegularExpression as a BsonRegularExpression
 * constructor call with the quoted pattern and option text. Other types only log a warning.
 */
package t3.utils.bson.shell;

import java.util.regex.Pattern;

import org.bson.BsonRegularExpression;
import org.pmw.tinylog.Logger;

import app.utils.OutputMode;
import app.utils.RegexFlags;
import t3.utils.extjson.writers.AbstractValueWriter;

class PatternSerializer extends AbstractValueWriter {
    final JavaSourceWriter writer;

    PatternSerializer(JavaSourceWriter writer) {
        this.writer = writer;
    }

    @Override public void write(Object val, StringBuilder out, OutputMode mode) {
        String regex;
        String flags;

        if (val instanceof Pattern) {
            Pattern pattern = (Pattern) val;
            regex = pattern.pattern();
            // A Pattern keeps its flags as an int bit mask, which RegexFlags.toFlagString turns
            // into the option text that the BSON form already holds as a string.
            flags = RegexFlags.toFlagString(pattern.flags());
        }
        else if (val instanceof BsonRegularExpression) {
            BsonRegularExpression regExp = (BsonRegularExpression) val;
            regex = regExp.getPattern();
            flags = regExp.getOptions();
        }
        else {
            Logger.warn("Invalid Regex serialization: " + val);
            return;
        }

        writer.addImport("org.bson.BsonRegularExpression");
        // Empty options pick the one-argument constructor, so a plain regex prints with no second
        // argument.
        appendText(out, "new BsonRegularExpression(" + writer.quote(regex) + (flags.isEmpty() ? "" : ", " + writer.quote(flags)) + ")");
    }
}
