/*
 * Writes the MaxKey marker as `new MaxKey()` and records the MaxKey import; the value passed in is
 * not read, since the marker carries no data.
 */
package t3.utils.javascript;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class MaxKeySerializer extends AbstractValueWriter {

    final JsWriter writer;

    MaxKeySerializer(JsWriter writer) {
        this.writer = writer;
    }

    @Override
    public void write(Object value, StringBuilder builder, OutputMode outputMode) {
        writer.addImport("MaxKey");
        appendText(builder, "new MaxKey()");
    }
}
