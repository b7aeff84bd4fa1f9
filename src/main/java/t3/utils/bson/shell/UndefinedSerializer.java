/*
 * Writes the no-argument constructor call for BsonUndefined and adds its import; nothing is read
 * from the value.
 */
package t3.utils.bson.shell;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class UndefinedSerializer extends AbstractValueWriter {
    final JavaSourceWriter writer;

    UndefinedSerializer(JavaSourceWriter writer) {
        this.writer = writer;
    }

    @Override public void write(Object val, StringBuilder out, OutputMode mode) {
        writer.addImport("org.bson.BsonUndefined");
        appendText(out, "new BsonUndefined()");
    }
}
