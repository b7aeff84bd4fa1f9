/*
 * Writes either the old BSONTimestamp or a BsonTimestamp as { "$timestamp" : { "t" : seconds, "i"
 * : increment } }. Any other type logs a warning and writes nothing.
 */
package t3.utils.extjson.writers;

import org.bson.BsonTimestamp;
import org.bson.types.BSONTimestamp;
import org.pmw.tinylog.Logger;

import app.utils.OutputMode;

class TimestampWriter extends AbstractValueWriter {

    @Override
    public void write(Object value, StringBuilder buffer, OutputMode outputMode) {
        int timeSeconds;
        int inc;
        if (value instanceof BSONTimestamp) {
            BSONTimestamp timestamp = (BSONTimestamp) value;
            timeSeconds = timestamp.getTime();
            inc = timestamp.getInc();
        } else if (value instanceof BsonTimestamp) {
            BsonTimestamp timestamp = (BsonTimestamp) value;
            timeSeconds = timestamp.getTime();
            inc = timestamp.getInc();
        } else {
            Logger.warn("Invalid timestamp serialization: " +  value);
            return;
        }

        appendText(buffer, "{ \"$timestamp\" : { \"t\" : ");
        // Both numbers are written as plain decimal ints, so time 1700 with increment 3 gives {
        // "$timestamp" : { "t" : 1700, "i" : 3 } }.
        appendText(buffer, Integer.toString(timeSeconds));
        appendText(buffer, ", \"i\" : ");
        appendText(buffer, Integer.toString(inc));
        appendText(buffer, " } }");
    }
}
