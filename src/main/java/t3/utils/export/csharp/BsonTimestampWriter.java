/*
 * Writes a BsonTimestamp as new BsonTimestamp(time, inc) from its two int fields; time 1500000000
 * and increment 3 give new BsonTimestamp(1500000000, 3).
 */
package t3.utils.export.csharp;

import org.bson.BsonTimestamp;
import org.pmw.tinylog.Logger;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class BsonTimestampWriter extends AbstractValueWriter {
    final BsonWriter writer;

    BsonTimestampWriter(BsonWriter writer) {
        this.writer = writer;
    }

    @Override
    public void write(Object value, StringBuilder builder, OutputMode mode) {
        // Any other type only logs a warning: nothing is appended and no import is added.
        if (value instanceof BsonTimestamp) {
            BsonTimestamp ts = (BsonTimestamp) value;
            int time = ts.getTime();
            int inc = ts.getInc();
            writer.addImport("MongoDB.Bson");
            appendText(builder, "new BsonTimestamp(" + time + ", " + inc + ")");
        } else {
            Logger.warn("Invalid timestamp serialization: " + value);
        }
    }

}
