/*
 * Writes the literal null for any value passed in, and adds no import.
 */
package t3.utils.javascript;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class NullSerializer extends AbstractValueWriter {

    final JsWriter writer;

    NullSerializer(JsWriter writer) {
        this.writer = writer;
    }

    @Override
    public void write(Object value, StringBuilder builder, OutputMode outputMode) {
        appendText(builder, "null");
    }
}
