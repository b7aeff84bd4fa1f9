package t3.utils.javascript;

import java.util.Date;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class DateSerializer extends AbstractValueWriter {

    final JsWriter writer;

    DateSerializer(JsWriter writer) {
        this.writer = writer;
    }

    @Override
    public void write(Object value, StringBuilder builder, OutputMode outputMode) {
        Date date = (Date) value;

        // Dates need the moment package, pulled in with a require call because the import name is
        // quoted.
        writer.addImport("\"moment\"");
        // The date is formatted with JsWriter.dateFormat and parsed back by moment in the
        // generated script.
        appendText(builder, "moment(" + writer.quote(JsWriter.dateFormat.format(date)) + ").toDate()");
    }
}
