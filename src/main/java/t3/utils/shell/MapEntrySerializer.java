/*
 * Writes one map entry with its key quoted by unicodeQuote and its value rendered through
 * writeValue. In SORT_CLAUSE mode the entry becomes a (key, value) tuple; otherwise it becomes
 * key: value.
 */
package t3.utils.shell;

import java.util.Map;

import app.utils.OutputMode;
import t3.utils.extjson.writers.FormatterContext;
import t3.utils.querycode.DocumentWriter;

class MapEntrySerializer extends DocumentWriter {

    final PythonValueFormatter serializer;
    
    public MapEntrySerializer(PythonValueFormatter serializer, FormatterContext formatCtx) {
        super(serializer, formatCtx);
        this.serializer = serializer;
    }
    
    @Override
    public void write(Object value, StringBuilder sb, OutputMode outputMode) {
        Map.Entry<?, ?> e = ((Map.Entry<?,?>)value);
        if (outputMode == OutputMode.SORT_CLAUSE) {
            // Keys are cast to String, so entries must have String keys in both modes.
            appendText(sb, "(" + serializer.unicodeQuote((String) e.getKey()) + ", ");
            writeValue(e.getValue(), sb, outputMode);
            appendText(sb, ")");
        } else {
            appendText(sb, serializer.unicodeQuote((String)e.getKey()));
            appendText(sb, ": ");
            writeValue(e.getValue(), sb, outputMode);
        }
    }
}
