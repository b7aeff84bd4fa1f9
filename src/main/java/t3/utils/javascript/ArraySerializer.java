/*
 * Renders a collection value as a JavaScript array literal with one element per line, using the
 * adapter the base collection serializer finds for the value. Each element is rendered through the
 * inherited writeValue, so nested values get their own serializers.
 */
package t3.utils.javascript;

import app.utils.OutputMode;
import t3.utils.bson.codec.AdapterFactory;
import t3.utils.bson.codec.SizedIterable;
import t3.utils.extjson.writers.FormatterContext;
import t3.utils.querycode.BaseCollectionSerializer;

class ArraySerializer extends BaseCollectionSerializer {

    final JsWriter writer;

    public ArraySerializer(JsWriter writer, FormatterContext context, AdapterFactory adapterFactory) {
        super(writer, context, adapterFactory);
        this.writer = writer;
    }

    @Override
    public void write(Object value, StringBuilder builder, OutputMode outputMode) {
        final SizedIterable iterable = getAdapterFor(value);

        appendText(builder, "[");
        // An empty iterable yields just "[]", with no indent change or newline inside.
        if (iterable.getSize() > 0) {
            increaseIndent();
            writer.appendNewline(builder);
        }
        int i = 0;
        for (Object elem : iterable) {
            writeValue(elem, builder, outputMode);
            i++;
            // Commas go only between elements: for a size of 3, commas follow the first and second
            // elements, never the last.
            if (i < iterable.getSize()) {
                appendText(builder, ",");
                writer.appendNewline(builder);
            }
        }
        // Mirrors the check above so indent is only decreased when it was increased.
        if (iterable.getSize() > 0) {
            decreaseIndent();
            writer.appendNewline(builder);
        }
        appendText(builder, "]");
    }
}
