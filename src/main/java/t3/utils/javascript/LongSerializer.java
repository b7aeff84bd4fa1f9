/*
 * Writes a Long as `Long.fromString("...")` from its decimal string, so values beyond JavaScript's
 * 2^53 safe-integer range keep every digit. It also records the Long import.
 */
package t3.utils.javascript;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class LongSerializer extends AbstractValueWriter {

    final JsWriter writer;

    LongSerializer(JsWriter writer) {
        this.writer = writer;
    }

    @Override
    public void write(Object value, StringBuilder builder, OutputMode outputMode) {
        Long l = (Long) value;

        writer.addImport("Long");
        appendText(builder, "Long.fromString(" + writer.quote(l.toString()) + ")");
    }
}
