/*
 * Writes a String as a Java string literal through the writer's quote, which escapes it so the
 * generated source yields the same text.
 */
package t3.utils.bson.shell;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class StringSerializer extends AbstractValueWriter {
    final JavaSourceWriter writer;

    StringSerializer(JavaSourceWriter writer) {
        this.writer = writer;
    }

    @Override public void write(Object val, StringBuilder out, OutputMode mode) {
        String str = (String) val;
        appendText(out, writer.quote(str));
    }
}
