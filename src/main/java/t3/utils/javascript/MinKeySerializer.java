/*
 * Writes the MinKey marker as `new MinKey()` and records the MinKey import; the value passed in is
 * not read, since the marker carries no data.
 */
package t3.utils.javascript;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class MinKeySerializer extends AbstractValueWriter {

    final JsWriter writer;

    MinKeySerializer(JsWriter writer) {
        this.writer = writer;
    }

    @Override
    public void write(Object value, StringBuilder builder, OutputMode outputMode) {
        writer.addImport("MinKey");
        appendText(builder, "new MinKey()");
    }
}
