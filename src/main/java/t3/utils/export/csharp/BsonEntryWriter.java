/*
 * Writes one map entry as a two-argument list: the quoted key, a comma, then the value through the
 * shared value dispatch.
 */
package t3.utils.export.csharp;

import java.util.Map;

import app.utils.OutputMode;
import t3.utils.querycode.DocumentWriter;
import t3.utils.extjson.writers.FormatterContext;

class BsonEntryWriter extends DocumentWriter {
    final BsonWriter writer;

    public BsonEntryWriter(BsonWriter writer, FormatterContext formatterContext) {
        super(writer, formatterContext);
        this.writer = writer;
    }

    @Override
    public void write(Object value, StringBuilder builder, OutputMode mode) {
        // The key is cast to String, so a non-String key throws ClassCastException here.
        Map.Entry entry = (Map.Entry) value;
        appendText(builder, writer.quote((String) entry.getKey()));
        appendText(builder, ", ");
        writeValue(entry.getValue(), builder, mode);
    }

}
