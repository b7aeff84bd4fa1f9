/*
 * Writes one map entry with a quoted key, either as an object property or, for sort clauses, as a
 * two-element array.
 */
package t3.utils.javascript;

import java.util.Map;

import app.utils.OutputMode;
import t3.utils.extjson.writers.FormatterContext;
import t3.utils.querycode.DocumentWriter;

class EntrySerializer extends DocumentWriter {

    final JsWriter writer;

    public EntrySerializer(JsWriter writer, FormatterContext context) {
        super(writer, context);
        this.writer = writer;
    }

    @Override
    public void write(Object value, StringBuilder builder, OutputMode outputMode) {
        final Map.Entry entry = (Map.Entry) value;
        
        // In SORT_CLAUSE mode the entry age → -1 becomes ["age", -1]; otherwise it is "age": -1.
        // The key is cast to String, so a non-string key throws ClassCastException.
        if (outputMode == OutputMode.SORT_CLAUSE) {
            appendText(builder, "[" + writer.quote((String) entry.getKey()) + ", ");
            writeValue(entry.getValue(), builder, outputMode);
            appendText(builder, "]");
        } else {
            appendText(builder, writer.quote((String) entry.getKey()));
            appendText(builder, ": ");
            writeValue(entry.getValue(), builder, outputMode);
        }
    }
}
