/*
 * Writes "new BsonNull()" for whatever value it is given, a BsonNull or a Java null alike, and
 * adds the BsonNull import.
 */
package t3.utils.bson.shell;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class NullSerializer extends AbstractValueWriter {
    final JavaSourceWriter writer;

    NullSerializer(JavaSourceWriter writer) {
        this.writer = writer;
    }

    @Override public void write(Object val, StringBuilder out, OutputMode mode) {
        writer.addImport("org.bson.BsonNull");
        appendText(out, "new BsonNull()");
    }
}
