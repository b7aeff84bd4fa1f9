/*
 * Writes a document one entry at a time through writeValue. It uses a braced block with one entry
 * per line, or a single-line bracketed list in SORT_CLAUSE mode.
 */
package t3.utils.shell;

import app.utils.OutputMode;
import t3.utils.bson.codec.AdapterFactory;
import t3.utils.bson.codec.SizedIterable;
import t3.utils.extjson.writers.FormatterContext;
import t3.utils.querycode.BaseCollectionSerializer;

class DocumentSerializer extends BaseCollectionSerializer
{
    final PythonValueFormatter serializer;
    
    public DocumentSerializer(PythonValueFormatter serializer, FormatterContext formatCtx, AdapterFactory adapterFactory) {
        super(serializer, formatCtx, adapterFactory);
        this.serializer = serializer;
    }

    @Override
    public void write(Object value, StringBuilder sb, OutputMode outputMode) {
        SizedIterable map = getAdapterFor(value);
        // Sort clauses stay on one line: two entries give "[ first, second ]" and an empty
        // document gives "[]".
        if (outputMode == OutputMode.SORT_CLAUSE) {
            appendText(sb, "[");
            if (map.getSize() > 0) {
                appendText(sb, " ");
            }
            int i = 0;
            for (Object resp : map) {
                writeValue(resp, sb, outputMode);
                i++;
                if (i < map.getSize()) {
                    appendText(sb, ", ");
                }
                
            }
            if (map.getSize() > 0) {
                appendText(sb, " ");
            }
            appendText(sb, "]");
        } else {
            // In other modes the indent rises only for a non-empty document, so an empty one
            // prints "{}".
            appendText(sb, "{");
            if (map.getSize() > 0) {
                this.increaseIndent();
                serializer.appendNewline(sb);
            }
            int i = 0;
            for (Object resp : map) {
                writeValue(resp, sb, outputMode);
                i++;
                // Commas follow every entry but the last, which relies on getSize() matching the
                // number of entries iterated.
                if (i < map.getSize()) {
                    appendText(sb, ",");
                    serializer.appendNewline(sb);
                }
            }
            // Restoring the indent before the last newline puts the closing brace at the
            // document's own level.
            if (map.getSize() > 0) {
                this.decreaseIndent();
                serializer.appendNewline(sb);
            }
            appendText(sb, "}");
        }
    }
}
