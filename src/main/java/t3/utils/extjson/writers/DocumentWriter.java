/*
 * Writes an ObjectField as a multi-line object. An optional name prefix comes first, then "{",
 * then each child on its own indented line with commas between, then "}" at the outer indent. The
 * children are written by the delegate. The prefix follows the output mode as in the other field
 * writers, except that forceNames also names objects that are array elements.
 */
package t3.utils.extjson.writers;

import java.util.List;

import app.utils.OutputMode;
import app.utils.document.DocumentField;
import app.utils.document.ObjectField;

class DocumentWriter extends NestedValueWriter {

    /**
     * When true, objects inside arrays still get "name : " before their braces.
     */
    private boolean forceNames = false;

	DocumentWriter(FormatterContext delegate) {
		super(delegate);
    }

	DocumentWriter(FormatterContext delegate,boolean forceNames) {
		super(delegate);
		this.forceNames = forceNames;
    }

	@Override
	public void write(Object value, StringBuilder buffer, OutputMode outputMode) {

        List<DocumentField> fields = ((ObjectField)value).getChildren();

        ObjectField thisObjectField = (ObjectField)value;

        if (OutputMode.FIELD_WITH_FULL_PATHNAME == outputMode) {
            delegate.write(thisObjectField.getLabel(), buffer, OutputMode.NONE);
            this.appendText(buffer, " : ");
            outputMode = OutputMode.NONE;
        } else if (OutputMode.FIELD_VALUE_ONLY == outputMode) {
        	outputMode = OutputMode.NONE;
       } else if (!thisObjectField.isArrayElement() || this.forceNames) {
            delegate.write(thisObjectField.getName(), buffer, outputMode);
            this.appendText(buffer, " : ");
        }


        appendText(buffer, "{");
        appendNewline(buffer);
        // Raised after the opening line, so each child line is one level deeper.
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

        // The closing sequence runs even with no children, so an empty object gives "{", a blank
        // line and then "}".
        decreaseIndent();
        appendNewline(buffer);
        appendIndent(buffer);
        appendText(buffer, "}");
    }
}
