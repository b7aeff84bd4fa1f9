/*
 * Writes an ArrayField on one line as [ a, b ], with each element written by the delegate and an
 * optional prefix chosen by the output mode. FIELD_WITH_FULL_PATHNAME writes the field's label.
 * FIELD_VALUE_ONLY writes no prefix. In any other mode the name is written unless the array is
 * itself an array element. Both special modes are reset to NONE before the elements are written.
 */
package t3.utils.extjson.writers;

import java.util.List;

import app.utils.OutputMode;
import app.utils.document.ArrayField;
import app.utils.document.DocumentField;

class CompactArrayWriter extends NestedValueWriter {

	CompactArrayWriter(FormatterContext delegate) {
		super(delegate);

    }

	@Override
    public void write(Object value, StringBuilder buffer, OutputMode outputMode) {
        List<DocumentField> values = ((ArrayField)value).getElements();
        ArrayField thisArrayField = (ArrayField)value;

        if (OutputMode.FIELD_WITH_FULL_PATHNAME == outputMode) {
            // The label is written in NONE mode whatever the incoming mode was.
            delegate.write(thisArrayField.getLabel(), buffer, OutputMode.NONE);
            this.appendText(buffer, " : ");
            outputMode = OutputMode.NONE;
        } else if (OutputMode.FIELD_VALUE_ONLY == outputMode) {
        	outputMode = OutputMode.NONE;
        } else if (!thisArrayField.isArrayElement()) {
            delegate.write(thisArrayField.getName(), buffer, outputMode);
            this.appendText(buffer, " : ");
        }

        appendText(buffer, "[ ");

        // A separator goes before every element except the first, so an empty array gives "[  ]".
        int entryCount = 0;
        for (DocumentField item : values) {
            if (entryCount > 0) {
                appendText(buffer, ", ");
            }

            delegate.write(item, buffer, outputMode);

            entryCount += 1;
        }

        appendText(buffer, " ]");
    }
}
