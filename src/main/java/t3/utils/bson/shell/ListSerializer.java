/*
 * Writes a list as an Arrays.asList call with one element per line, each written through
 * writeValue and separated by commas.
 */
package t3.utils.bson.shell;

import app.utils.OutputMode;
import t3.utils.querycode.BaseCollectionSerializer;
import t3.utils.bson.codec.AdapterFactory;
import t3.utils.bson.codec.SizedIterable;
import t3.utils.extjson.writers.FormatterContext;

class ListSerializer extends BaseCollectionSerializer {
    final JavaSourceWriter writer;

    public ListSerializer(final JavaSourceWriter writer, FormatterContext context, AdapterFactory adapterFactory) {
        super(writer, context, adapterFactory);
        this.writer = writer;
    }

    @Override public void write(Object val, StringBuilder out, OutputMode mode) {
        SizedIterable list = getAdapterFor(val);

        writer.addImport("java.util.Arrays");
        // An empty list adds no indent and no newline, giving the one-line "Arrays.asList()".
        if (list.getSize() > 0) increaseIndent();
        appendText(out, "Arrays.asList(");
        if (list.getSize() > 0) {
            increaseIndent();
            writer.appendNewline(out);
        }

        int count = 0;
        for (Object item : list) {
            writeValue(item, out, mode);
            // A comma goes only before a following element: with 3 elements, count reaches 1 and 2
            // below the size and adds two commas, and at 3 it adds none.
            if (++count < list.getSize()) {
                appendText(out, ",");
                writer.appendNewline(out);
            }
        }

        if (list.getSize() > 0) {
            decreaseIndent();
            writer.appendNewline(out);
        }
        appendText(out, ")");
        if (list.getSize() > 0) decreaseIndent();
    }
}
