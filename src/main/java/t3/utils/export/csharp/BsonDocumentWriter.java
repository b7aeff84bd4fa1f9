/*
 * Renders a map-like value as C# that builds a BsonDocument through chained .Add(...) calls, one
 * per entry on its own line. Each entry goes through writeValue, so the argument text inside the
 * parentheses comes from whichever writer handles entries. The shared BsonWriter tracks the using
 * directives, the line count and the indentation.
 */
package t3.utils.export.csharp;

import app.utils.OutputMode;
import t3.utils.querycode.BaseCollectionSerializer;
import t3.utils.bson.codec.AdapterFactory;
import t3.utils.bson.codec.SizedIterable;
import t3.utils.extjson.writers.FormatterContext;

class BsonDocumentWriter extends BaseCollectionSerializer {
    final BsonWriter writer;

    public BsonDocumentWriter(BsonWriter writer, FormatterContext formatterContext, AdapterFactory adapterFactory) {
        super(writer, formatterContext, adapterFactory);
        this.writer = writer;
    }

    @Override
    public void write(Object value, StringBuilder builder, OutputMode mode) {
        SizedIterable iterable = getAdapterFor(value);

        writer.addImport("MongoDB.Bson");

        // Indentation rises twice only when there are entries and falls twice at the end; an empty
        // document prints as new BsonDocument() alone.
        if (iterable.getSize() > 0) {
            increaseIndent();
        }
        appendText(builder, "new BsonDocument()");

        if (iterable.getSize() > 0) {
            increaseIndent();
        }
        for (Object entry : iterable) {
            writer.flushLine(builder);
            appendText(builder, ".Add(");
            int start = writer.getLineCount();
            writeValue(entry, builder, mode);
            // When the entry spans lines, the closing parenthesis moves to a new line.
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
