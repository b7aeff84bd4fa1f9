/*
 * Writes a BSON Code value as new Code("...") with the code text quoted by the registry's
 * quoteString, and registers the Code import.
 */
package t3.utils.codegen.java;

import org.bson.types.Code;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class CodeSerializer extends AbstractValueWriter
{
    final ValueWriterRegistry translator;

    CodeSerializer(ValueWriterRegistry translator) {
        super();
        this.translator = translator;
    }

    @Override
    public void write(Object value, StringBuilder buf, OutputMode mode) {
        Code val = (Code) value;
        translator.addImport("org.bson.types.Code");
        appendText(buf, "new Code(" + translator.quoteString(val.getCode()) + ")");
    }
}
