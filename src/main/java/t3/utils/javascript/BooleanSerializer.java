/*
 * Writes a Boolean as the bare literal true or false; the value is cast and unboxed, so it must be
 * a non-null Boolean.
 */
package t3.utils.javascript;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class BooleanSerializer extends AbstractValueWriter {

    final JsWriter writer;

    BooleanSerializer(JsWriter writer) {
        this.writer = writer;
    }

    @Override
    public void write(Object value, StringBuilder builder, OutputMode outputMode) {
        appendText(builder, (Boolean) value ? "true" : "false");
    }
}
