/*
 * Writes an ObjectField on one line as { a, b }, with each child written by the delegate in turn.
 * The prefix follows the output mode: the label in full-path mode, nothing in value-only mode, and
 * otherwise the name unless the object is an array element. Both special modes drop to NONE for
 * the children.
 */
package t3.utils.extjson.writers;

import java.util.List;

import app.utils.OutputMode;
import app.utils.document.DocumentField;
import app.utils.document.ObjectField;

class CompactDocumentWriter extends NestedValueWriter {

	CompactDocumentWriter(FormatterContext delegate) {
		super(delegate);

    }

	@Override
    public void write(Object value, StringBuilder buffer, OutputMode outputMode) {
        List<DocumentField> fields = ((ObjectField)value).getChildren();

        ObjectField thisObjectField = (ObjectField)value;

        if (OutputMode.FIELD_WITH_FULL_PATHNAME == outputMode) {
            delegate.write(thisObjectField.getLabel(), buffer, OutputMode.NONE);
            appendText(buffer, " : ");
            // Only this field gets the label; its children are written in NONE mode.
            outputMode = OutputMode.NONE;
        } else if (OutputMode.FIELD_VALUE_ONLY == outputMode) {
        	outputMode = OutputMode.NONE;
        } else if (!thisObjectField.isArrayElement()) {
            delegate.write(thisObjectField.getName(), buffer, outputMode);
            appendText(buffer, " : ");
        }

        appendText(buffer, "{ ");

        // A separator goes before every child except the first, so an object with no children
        // gives "{  }".
        int entryCount = 0;
        for (DocumentField entry : fields) {
            if (entryCount > 0) {
                appendText(buffer, ", ");
            }

            delegate.write(entry, buffer, outputMode);
            entryCount++;
        }

        appendText(buffer, " }");
    }
}
