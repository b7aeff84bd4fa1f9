/*
 * Renders a timestamp in shell form from its seconds and increment, accepting both BSONTimestamp
 * and BsonTimestamp. Any other type only logs a warning and appends nothing.
 */
package t3.utils.extjson.writers;

import org.bson.BsonTimestamp;
import org.bson.types.BSONTimestamp;
import org.pmw.tinylog.Logger;

import app.utils.OutputMode;

/*
 alternative timestamp format, looks like this:
 Timestamp({ t: 1440589111, i: 256 })
 */
class ShellTimestampWriter extends AbstractValueWriter {

    @Override
    public void write(Object object, StringBuilder out, OutputMode outputMode) {
        int time;
        int inc;

        if (object instanceof BSONTimestamp) {
            BSONTimestamp timestamp = (BSONTimestamp) object;
            time = timestamp.getTime();
            inc = timestamp.getInc();
        } else if (object instanceof BsonTimestamp) {
            BsonTimestamp timestamp = (BsonTimestamp) object;
            time = timestamp.getTime();
            inc = timestamp.getInc();
        } else {
            Logger.warn("Invalid timestamp serialization: " + object);
            return;
        }

        // The keys t and i are unquoted, so the result is shell syntax rather than strict JSON;
        // time 5 with inc 1 gives Timestamp({ t: 5, i: 1 }).
        appendText(out, "Timestamp({ t: ");
        appendText(out, Integer.toString(time));
        appendText(out, ", i: ");
        appendText(out, Integer.toString(inc));
        appendText(out, " })");
    }
}
