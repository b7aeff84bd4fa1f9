/*
 * Writes a BSON timestamp, taken from either the legacy BSONTimestamp or the BsonTimestamp class,
 * between a prefix and a suffix. By default it prints both fields, so time 10 and increment 3 give
 * Timestamp(10, 3). With formatTime on it prints only the seconds: as ISO text in the display zone
 * when TimeUtils accepts them, and as the bare number otherwise.
 */
package t3.utils.extjson.writers;

import java.time.Instant;
import java.util.concurrent.TimeUnit;

import org.bson.BsonTimestamp;
import org.bson.types.BSONTimestamp;
import org.pmw.tinylog.Logger;

import app.utils.OutputMode;
import app.utils.settings.AppProperties;
import t3.utils.time.DateFormats;
import t3.utils.time.TimeUtils;

class TimestampSerializer extends AbstractValueWriter {

    private String prefix;
    private String suffix;
    private boolean formatTime;

    public TimestampSerializer(String prefix, String suffix, boolean formatTime) {
        this.prefix = prefix;
        this.suffix = suffix;
        this.formatTime = formatTime;
    }

    public TimestampSerializer() {
        prefix = "Timestamp(";
        suffix = ")";
        formatTime = false;
    }

    @Override
    public void write(Object o, StringBuilder out, OutputMode mode) {
        int time;
        int inc;

        if (o instanceof BSONTimestamp) {
            BSONTimestamp ts = (BSONTimestamp) o;
            time = ts.getTime();
            inc = ts.getInc();
        } else if (o instanceof BsonTimestamp) {
            BsonTimestamp ts = (BsonTimestamp) o;
            time = ts.getTime();
            inc = ts.getInc();
        } else {
            Logger.warn("Invalid timestamp serialization: " + o);
            // Any other class only logs a warning, and returning before the prefix leaves out
            // unchanged rather than holding half a value.
            return;
        }

        appendText(out, prefix);
        if (formatTime) {
            if (TimeUtils.isValidEpochSeconds(time, TimeUnit.SECONDS)) {

                appendText(out, TimeUtils.atZone(Instant.ofEpochSecond(time), AppProperties.getInstance().getDateDisplayTz())
                        .format(DateFormats.isoMillisOffset()));
            } else {
                // The increment is dropped in this branch as well.
                appendText(out, String.valueOf(time));
            }
        } else {
            appendText(out, Integer.toString(time));
            appendText(out, ", ");
            appendText(out, Integer.toString(inc));
        }

        appendText(out, suffix);
    }
}
