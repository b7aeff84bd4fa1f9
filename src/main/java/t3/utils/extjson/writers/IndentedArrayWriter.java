/*
 * Writes an ArrayField as a multi-line list. An optional prefix comes first, then "[", then each
 * element on its own line one level deeper with commas between, then "]" at the outer indent. The
 * prefix is the label in full-path mode, nothing in value-only mode, and otherwise the name unless
 * the array is an array element. Both special modes become NONE for the elements.
 */
package t3.utils.extjson.writers;

import java.util.List;

import app.utils.OutputMode;
import app.utils.document.ArrayField;
import app.utils.document.DocumentField;

class IndentedArrayWriter extends NestedValueWriter {

	IndentedArrayWriter(FormatterContext delegate) {
		super(delegate);
    }

	@Override
    public void write(Object value, StringBuilder buffer, OutputMode outputMode) {

        List<DocumentField> values = ((ArrayField)value).getElements();
        ArrayField thisArrayField = (ArrayField)value;

        if (OutputMode.FIELD_WITH_FULL_PATHNAME == outputMode) {
            delegate.write(thisArrayField.getLabel(), buffer, OutputMode.NONE);
            this.appendText(buffer, " : ");
            outputMode = OutputMode.NONE;
        } else if (OutputMode.FIELD_VALUE_ONLY == outputMode) {
        	outputMode = OutputMode.NONE;
       } else if (!thisArrayField.isArrayElement()) {
            delegate.write(thisArrayField.getName(), buffer, outputMode);
            this.appendText(buffer, " : ");
        }

        appendText(buffer, "[");
        appendNewline(buffer);

        // Raised after "[" and its newline, so only the element lines get the deeper indent.
        increaseIndent();
        int entryCount = 0;
        for (DocumentField item : values) {
            if (entryCount > 0) {
                appendText(buffer, ",");
                appendNewline(buffer);
            }
            appendIndent(buffer);

            delegate.write(item, buffer, outputMode);

            entryCount += 1;
        }

        // This always runs, so an empty array gives "[", a blank line and then "]".
        appendNewline(buffer);

        // Lowered before appendIndent, so "]" lines up with the line holding "[".
        decreaseIndent();
        appendIndent(buffer);
        appendText(buffer, "]");
    }
}
