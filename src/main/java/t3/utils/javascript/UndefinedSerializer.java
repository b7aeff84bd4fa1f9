/*
 * Writes the literal undefined for any value passed in, with no import needed.
 */
package t3.utils.javascript;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class UndefinedSerializer extends AbstractValueWriter {

    final JsWriter writer;

    UndefinedSerializer(JsWriter writer) {
        this.writer = writer;
    }

    @Override
    public void write(Object value, StringBuilder builder, OutputMode outputMode) {
        appendText(builder, "undefined");
    }
}
