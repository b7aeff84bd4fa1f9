/*
 * Writes one map entry as the argument pair of an append call: the key as a quoted Java string,
 * then a comma, then the value through writeValue.
 */
package t3.utils.bson.shell;

import java.util.Map;

import app.utils.OutputMode;
import t3.utils.querycode.DocumentWriter;
import t3.utils.extjson.writers.FormatterContext;

class EntrySerializer extends DocumentWriter {
    final JavaSourceWriter writer;

    public EntrySerializer(JavaSourceWriter writer, FormatterContext context) {
        super(writer, context);
        this.writer = writer;
    }

    @Override public void write(Object val, StringBuilder out, OutputMode mode) {
        Map.Entry item = (Map.Entry) val;
        appendText(out, writer.quote((String) item.getKey()));
        appendText(out, ", ");
        writeValue(item.getValue(), out, mode);
    }
}
