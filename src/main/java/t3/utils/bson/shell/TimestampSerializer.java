/*
 * Writes a BsonTimestamp as a constructor call with its seconds and increment as int literals and
 * adds its import. Any other value only logs a warning and writes nothing.
 */
package t3.utils.bson.shell;

import org.bson.BsonTimestamp;
import org.pmw.tinylog.Logger;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class TimestampSerializer extends AbstractValueWriter {
    final JavaSourceWriter writer;

    TimestampSerializer(JavaSourceWriter writer) {
        this.writer = writer;
    }

    @Override public void write(Object val, StringBuilder out, OutputMode mode) {
        if (val instanceof BsonTimestamp) {
            BsonTimestamp stamp = (BsonTimestamp) val;
            int time = stamp.getTime();
            int inc = stamp.getInc();

            writer.addImport("org.bson.BsonTimestamp");
            // For example, time 100 and increment 3 give "new BsonTimestamp(100, 3)".
            appendText(out, "new BsonTimestamp(" + time + ", " + inc + ")");
        }
        else Logger.warn("Invalid timestamp serialization: " + val);
    }
}
