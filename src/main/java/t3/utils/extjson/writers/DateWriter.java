/*
 * Renders a java.util.Date as a $date wrapper holding a quoted timestamp, shifted into the display
 * time zone from the application settings and formatted with DateFormats.isoMillisOffset().
 */
package t3.utils.extjson.writers;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import app.utils.OutputMode;
import app.utils.settings.AppProperties;
import t3.utils.time.DateFormats;
import t3.utils.time.TimeUtils;

class DateWriter extends AbstractValueWriter {

    /**
     * A DateTimeFormatter is immutable and thread-safe, so one instance serves every call.
     */
    private final DateTimeFormatter formatter = DateFormats.isoMillisOffset();

    @Override
    public void write(Object value, StringBuilder out, OutputMode outputMode) {
        appendText(out, "{ \"$date\" : ");
        appendText(out, "\"");
        Date date = (Date) value;
        // The zone is read from settings on each call rather than cached in a field.
        ZonedDateTime zonedDate = TimeUtils.atZone(date.toInstant(), AppProperties.getInstance().getDateDisplayTz());
        appendText(out, formatter.format(zonedDate));
        appendText(out, "\"");
        appendText(out, " }");
    }
}
