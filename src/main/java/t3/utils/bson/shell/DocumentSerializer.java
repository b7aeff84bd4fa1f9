/*
 * Writes a Document as "new Document()" followed by one ".append(...)" line per item from the
 * adapter. Each item is written inside the parentheses through writeValue.
 */
package t3.utils.bson.shell;

import app.utils.OutputMode;
import t3.utils.querycode.BaseCollectionSerializer;
import t3.utils.bson.codec.AdapterFactory;
import t3.utils.bson.codec.SizedIterable;
import t3.utils.extjson.writers.FormatterContext;

class DocumentSerializer extends BaseCollectionSerializer {
    final JavaSourceWriter writer;

    public DocumentSerializer(JavaSourceWriter writer, FormatterContext context, AdapterFactory adapterFactory) {
        super(writer, context, adapterFactory);
        this.writer = writer;
    }

    @Override public void write(Object val, StringBuilder out, OutputMode mode) {
        SizedIterable list = getAdapterFor(val);
        writer.addImport("org.bson.Document");

        // An empty document changes no indent and prints as a bare "new Document()" on one line.
        if (list.getSize() > 0) increaseIndent();
        appendText(out, "new Document()");
        if (list.getSize() > 0) increaseIndent();

        for (Object item : list) {
            writer.appendNewline(out);
            appendText(out, ".append(");
            // Counting lines before the item lets a value that spanned several lines close its
            // parenthesis on a new line. A one-line value keeps ")" on the same line.
            int len = writer.getLineCount();
            writeValue(item, out, mode);
            if (writer.getLineCount() > len) writer.appendNewline(out);
            appendText(out, ")");
        }

        if (list.getSize() > 0) {
            decreaseIndent();
            decreaseIndent();
        }
    }
}
