/*
 * Writes a list-like value as a bracketed literal through the shared formatter, with one element
 * per line at a raised indent and each element rendered by writeValue in the caller's output mode.
 */
package t3.utils.shell;

import app.utils.OutputMode;
import t3.utils.bson.codec.AdapterFactory;
import t3.utils.bson.codec.SizedIterable;
import t3.utils.extjson.writers.FormatterContext;
import t3.utils.querycode.BaseCollectionSerializer;

class ArrayListSerializer extends BaseCollectionSerializer
{
    final PythonValueFormatter serializer;
    
    public ArrayListSerializer(PythonValueFormatter serializer, FormatterContext formatCtx, AdapterFactory adapterFactory) {
        super(serializer, formatCtx, adapterFactory);
        this.serializer = serializer;
    }

    @Override
    public void write(Object value, StringBuilder sb, OutputMode outputMode) {
        SizedIterable coll = getAdapterFor(value);

        appendText(sb, "[");
        // An empty collection gives plain "[]" with no newline or indent change.
        if (coll.getSize() > 0) {
            this.increaseIndent();
            serializer.appendNewline(sb);
        }
        int i = 0;
        for (Object resp : coll) {
            writeValue(resp, sb, outputMode);
            i++;
            // Commas follow every item but the last, so this relies on getSize() matching the
            // number of items the iteration yields.
            if (i < coll.getSize()) {
                appendText(sb, ",");
                serializer.appendNewline(sb);
            }
        }
        if (coll.getSize() > 0) {
            this.decreaseIndent();
            serializer.appendNewline(sb);
        }
        appendText(sb, "]");
    }
}
