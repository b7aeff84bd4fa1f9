/*
 * Writes a BsonTimestamp as `new Timestamp(time, inc)`, with both ints in decimal, and records the
 * Timestamp import.
 */
package t3.utils.javascript;

import org.bson.BsonTimestamp;
import org.pmw.tinylog.Logger;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class TimestampSerializer extends AbstractValueWriter {

    final JsWriter writer;

    TimestampSerializer(JsWriter writer) {
        this.writer = writer;
    }

    @Override
    public void write(Object value, StringBuilder builder, OutputMode outputMode) {
        // Any other type logs a warning, appends nothing and records no import.
        if (value instanceof BsonTimestamp) {
            BsonTimestamp ts = (BsonTimestamp) value;
            int time = ts.getTime();
            int inc = ts.getInc();

            writer.addImport("Timestamp");
            appendText(builder, "new Timestamp(" + time + ", " + inc + ")");
        } else {
            Logger.warn("Invalid timestamp serialization: " + value);
        }
    }
}
