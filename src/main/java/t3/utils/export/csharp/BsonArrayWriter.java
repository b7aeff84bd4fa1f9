/*
 * Renders a collection value as C# driver code that builds a BsonArray, with one chained .Add(...)
 * call per element, each on its own line. Every element goes through the shared value dispatch.
 * The shared BsonWriter holds the state: it collects the MongoDB.Bson using directive and tracks
 * the line count and indentation.
 */
package t3.utils.export.csharp;

import app.utils.OutputMode;
import t3.utils.querycode.BaseCollectionSerializer;
import t3.utils.bson.codec.AdapterFactory;
import t3.utils.bson.codec.SizedIterable;
import t3.utils.extjson.writers.FormatterContext;

class BsonArrayWriter extends BaseCollectionSerializer {
    final BsonWriter writer;

    public BsonArrayWriter(BsonWriter writer, FormatterContext formatterContext, AdapterFactory adapterFactory) {
        super(writer, formatterContext, adapterFactory);
        this.writer = writer;
    }

    @Override
    public void write(Object value, StringBuilder builder, OutputMode mode) {
        SizedIterable iterable = getAdapterFor(value);

        writer.addImport("MongoDB.Bson");

        // Indentation is raised twice only for a non-empty array and lowered twice at the end, so
        // an empty array stays on one line as new BsonArray().
        if (iterable.getSize() > 0) {
            increaseIndent();
        }
        appendText(builder, "new BsonArray()");

        if (iterable.getSize() > 0) {
            increaseIndent();
        }
        for (Object entry : iterable) {
            writer.flushLine(builder);
            appendText(builder, ".Add(");
            int start = writer.getLineCount();
            writeValue(entry, builder, mode);
            // If writing the element added lines, the closing parenthesis goes on a fresh line
            // instead of trailing a multi-line value.
            if (writer.getLineCount() > start) {
                writer.flushLine(builder);
            }
            appendText(builder, ")");
        }

        if (iterable.getSize() > 0) {
            decreaseIndent();
            decreaseIndent();
        }
    }

}
