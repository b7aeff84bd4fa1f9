/*
 * Writes an ObjectId as a constructor call on its 24-character hex string, which rebuilds the same
 * id, and adds the ObjectId import.
 */
package t3.utils.bson.shell;

import org.bson.types.ObjectId;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class ObjectIdSerializer extends AbstractValueWriter {
    final JavaSourceWriter writer;

    ObjectIdSerializer(JavaSourceWriter writer) {
        this.writer = writer;
    }

    @Override public void write(Object val, StringBuilder out, OutputMode mode) {
        ObjectId id = (ObjectId) val;
        writer.addImport("org.bson.types.ObjectId");
        appendText(out, "new ObjectId(" + writer.quote(id.toHexString()) + ")");
    }
}
