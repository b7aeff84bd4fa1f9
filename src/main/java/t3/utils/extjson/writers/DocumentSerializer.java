/*
 * Writes a DocumentField2 on one line as { child, child }, handing each child from getChildren to
 * the delegate so that the registry picks its writer.
 */
package t3.utils.extjson.writers;

import app.utils.OutputMode;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;

/**
 * Outputs a document's fields inside curlies
 *
 */
class DocumentSerializer extends NestedValueWriter {

    DocumentSerializer(FormatterContext serializers) {
        super(serializers);
    }

    @Override
    public void write(Object o, StringBuilder out, OutputMode mode) {
        DocumentField2 document = (DocumentField2) o;
        // Children always get NONE rather than the caller's mode; a document with no children
        // prints {  }.
        OutputMode nestedOutputMode = OutputMode.NONE;
        appendText(out, "{ ");
        int index = 0;
        for (Object next : document.getChildren()) {
            if (index > 0)
                appendText(out, ", ");

            delegate.write(next, out, nestedOutputMode);
            index++;
        }
        appendText(out, " }");

    }
}
