/*
 * Writes a Boolean as the bare Java literal true or false, so the generated code needs no import.
 */
package t3.utils.bson.shell;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class BooleanSerializer extends AbstractValueWriter {
    final JavaSourceWriter writer;

    BooleanSerializer(JavaSourceWriter writer) {
        this.writer = writer;
    }

    @Override public void write(Object val, StringBuilder out, OutputMode mode) {
        appendText(out, (Boolean) val ? "true" : "false");
    }
}
