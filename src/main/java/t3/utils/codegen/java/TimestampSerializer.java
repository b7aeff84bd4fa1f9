/*
 * Writes a BsonTimestamp as new BsonTimestamp(seconds, increment) from its two int parts, in the
 * order the constructor takes them. Any other value logs a warning and appends nothing, and no
 * import is added.
 */
package t3.utils.codegen.java;

import org.bson.BsonTimestamp;
import org.pmw.tinylog.Logger;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class TimestampSerializer extends AbstractValueWriter
{
    final ValueWriterRegistry translator;

    TimestampSerializer(ValueWriterRegistry translator) {
        super();
        this.translator = translator;
    }

    @Override
    public void write(Object value, StringBuilder buf, OutputMode mode) {
        if (value instanceof BsonTimestamp) {
            BsonTimestamp ts = (BsonTimestamp) value;
            int seconds = ts.getTime();
            int inc = ts.getInc();
            translator.addImport("org.bson.BsonTimestamp");
            // The ints are concatenated as decimal text, so time 100 and increment 3 give new
            // BsonTimestamp(100, 3).
            appendText(buf, "new BsonTimestamp(" + seconds + ", " + inc + ")");
        } else {
            Logger.warn("Invalid timestamp serialization: " + value);
        }
    }
}
