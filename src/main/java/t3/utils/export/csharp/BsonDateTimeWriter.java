/*
 * Renders a Date as a C# expression that parses its formatted text back into a BsonDateTime, and
 * registers the three namespaces that expression needs.
 */
package t3.utils.export.csharp;

import java.util.Date;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class BsonDateTimeWriter extends AbstractValueWriter {
    final BsonWriter writer;

    BsonDateTimeWriter(BsonWriter writer) {
        this.writer = writer;
    }

    @Override
    public void write(Object value, StringBuilder builder, OutputMode mode) {
        Date date = (Date) value;
        writer.addImport("MongoDB.Bson");
        writer.addImport("System");
        writer.addImport("System.Globalization");
        // The text from BsonWriter.dateFormat must fit the yyyy-MM-dd HH:mm:ss.fffzzz pattern, or
        // ParseExact throws when the generated program runs.
        appendText(builder, "new BsonDateTime(DateTime.ParseExact(" +
                writer.quote(BsonWriter.dateFormat.format(date)) +
                ", \"yyyy-MM-dd HH:mm:ss.fffzzz\", CultureInfo.InvariantCulture))");
    }

}
