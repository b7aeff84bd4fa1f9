/*
 * Writes an Integer as its plain decimal text, which the generated source reads back as an int
 * literal.
 */
package t3.utils.bson.shell;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class IntegerSerializer extends AbstractValueWriter {
    final JavaSourceWriter writer;

    IntegerSerializer(JavaSourceWriter writer) {
        this.writer = writer;
    }

    @Override public void write(Object val, StringBuilder out, OutputMode mode) {
        appendText(out, ((Integer)val).toString());
    }
}
