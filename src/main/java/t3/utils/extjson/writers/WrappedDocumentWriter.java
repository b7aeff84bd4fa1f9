/*
 * Writes a DocumentKind by passing its element template to the inherited IndentedArrayWriter
 * write, always in FIELD_VALUE_ONLY mode whatever mode the caller gave.
 */
package t3.utils.extjson.writers;

import app.utils.OutputMode;
import app.utils.document.DocumentKind;

class WrappedDocumentWriter extends IndentedArrayWriter {
    public WrappedDocumentWriter(FormatterContext context) {
        super(context);
    }

    @Override
    public void write(Object object, StringBuilder out, OutputMode outputMode) {
        DocumentKind valuesWrapper = (DocumentKind) object;
        super.write(valuesWrapper.getElementTemplate(), out, OutputMode.FIELD_VALUE_ONLY);
    }
}
