/*
 * Writes the top-level DocumentField2 as a multi-line object, with each child on its own indented
 * line and commas between. The children are written by the delegate, and no name prefix is written
 * at this level. Of the incoming modes, only CUT_OFF_BINARY_BLOBS is passed on to the children;
 * every other mode becomes NONE.
 */
package t3.utils.extjson.writers;

import java.util.List;

import app.utils.OutputMode;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;

class RootDocumentWriter extends NestedValueWriter {


	RootDocumentWriter(FormatterContext delegate) {
		super(delegate);
    }

	@Override
    public void write(Object value, StringBuilder buffer, OutputMode inputMode) {
    	OutputMode outputMode;
        List<DocumentField> fields = ((DocumentField2)value).getChildren();

        // Keeps the blob preview setting for nested binary values, while field-path modes never
        // reach the children.
        if (inputMode == OutputMode.CUT_OFF_BINARY_BLOBS) {
        	outputMode = inputMode;
        } else {
        	outputMode = OutputMode.NONE;
        }

        appendText(buffer, "{");
        appendNewline(buffer);
        increaseIndent();

        int entryCount = 0;
        for (DocumentField entry : fields) {
            if (entryCount > 0) {
                appendText(buffer, ",");
                appendNewline(buffer);
            }

            appendIndent(buffer);
            delegate.write(entry, buffer, outputMode);
            entryCount++;
        }

        // Always written, so an empty root document gives "{", a blank line and then "}".
        appendNewline(buffer);

        decreaseIndent();
        appendIndent(buffer);
        appendText(buffer, "}");
    }
}
