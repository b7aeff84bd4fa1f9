/*
 * Renders a BSON Code value as `new Code("...")`, with the source quoted by the JsWriter. It
 * records the Code import so that a matching require line is emitted.
 */
package t3.utils.javascript;

import org.bson.types.Code;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class CodeSerializer extends AbstractValueWriter {

    final JsWriter writer;

    CodeSerializer(JsWriter writer) {
        this.writer = writer;
    }

    @Override
    public void write(Object value, StringBuilder builder, OutputMode outputMode) {
        Code bv = (Code) value;

        writer.addImport("Code");
        appendText(builder, "new Code(" + writer.quote(bv.getCode()) + ")");
    }
}
