/*
 * Writes a MinKey as a no-argument constructor call and adds its import; nothing is read from the
 * value.
 */
package t3.utils.bson.shell;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class MinKeySerializer extends AbstractValueWriter {
    final JavaSourceWriter writer;

    MinKeySerializer(JavaSourceWriter writer) {
        this.writer = writer;
    }

    @Override public void write(Object val, StringBuilder out, OutputMode mode) {
        writer.addImport("org.bson.types.MinKey");
        appendText(out, "new MinKey()");
    }
}
