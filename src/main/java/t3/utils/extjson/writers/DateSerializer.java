/*
 * Writes a java.util.Date as prefix, then ISO text with millis and offset, then suffix, by default
 * ISODate("..."); the quoted registry passes plain double quotes instead.
 */
package t3.utils.extjson.writers;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import app.utils.OutputMode;
import app.utils.settings.AppProperties;
import t3.utils.time.DateFormats;
import t3.utils.time.TimeUtils;

class DateSerializer extends AbstractValueWriter {

    private final DateTimeFormatter formatter;
    private String prefix, suffix;

    public DateSerializer(String prefix, String suffix) {
        formatter = DateFormats.isoMillisOffset();
        this.prefix = prefix;
        this.suffix = suffix;
    }

    public DateSerializer() {
        formatter = DateFormats.isoMillisOffset();
        this.prefix = "ISODate(\"";
        this.suffix = "\")";
    }

    @Override
    public void write(Object o, StringBuilder out, OutputMode mode) {
        appendText(out, prefix);

        Date d = (Date)o;

        // The display zone is read from AppProperties on every write, so a changed setting affects
        // the next value without rebuilding the writer.
        ZonedDateTime zonedDateTime = TimeUtils.atZone(d.toInstant(), AppProperties.getInstance().getDateDisplayTz());
            appendText(out,  formatter.format(zonedDateTime));
            appendText(out, suffix);
    }
}
