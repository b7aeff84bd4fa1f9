/*
 * Writes a java.util.regex.Pattern or BsonRegularExpression as a Regex(pattern[, options]) call
 * and registers its import; any other value is only logged.
 */
package t3.utils.shell;

import java.util.Arrays;

import org.bson.BsonRegularExpression;
import org.pmw.tinylog.Logger;

import app.utils.OutputMode;
import app.utils.RegexFlags;
import t3.utils.extjson.writers.AbstractValueWriter;

class RegexSerializer extends AbstractValueWriter
{
    final PythonValueFormatter serializer;
    
    RegexSerializer(PythonValueFormatter serializer) {
        this.serializer = serializer;
    }
    
    @Override
    public void write(Object value, StringBuilder sb, OutputMode outputMode) {
        final String pattern;
        final String options;
        if (value instanceof java.util.regex.Pattern) {
            final java.util.regex.Pattern p = (java.util.regex.Pattern)value;
            pattern = p.pattern();
            char optArray[] = RegexFlags.toFlagString(p.flags()).toCharArray();
            // Sorting the flag letters gives a stable option order, so a flag string of "xi" is
            // written as "ix".
            Arrays.sort(optArray);
            options = new String(optArray);
        } else
        if (value instanceof BsonRegularExpression) {
            final BsonRegularExpression re = (BsonRegularExpression)value;
            pattern = re.getPattern();
            // BsonRegularExpression options are used exactly as stored, without sorting.
            options = re.getOptions();
        } else {
            Logger.warn("Invalid Regex serialization: " + value);
            return;
        }

        serializer.addImport("bson.regex.Regex");
        // Empty options drop the second argument entirely, giving just Regex(pattern) rather than
        // a call with an empty options string.
        appendText(sb, "Regex(" + serializer.unicodeQuote(pattern) + (options.isEmpty() ? "" : ", " + serializer.quote(options)) + ")");
    }

}
