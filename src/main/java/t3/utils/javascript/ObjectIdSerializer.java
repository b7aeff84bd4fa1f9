/*
 * Writes an ObjectId as `new ObjectID("...")` from its 24-character hex string. It records the
 * ObjectID import, the class name that the Node.js driver exports.
 */
package t3.utils.javascript;

import org.bson.types.ObjectId;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class ObjectIdSerializer extends AbstractValueWriter {

    final JsWriter writer;

    ObjectIdSerializer(JsWriter writer) {
        this.writer = writer;
    }

    @Override
    public void write(Object value, StringBuilder builder, OutputMode outputMode) {
        ObjectId oid = (ObjectId) value;

        writer.addImport("ObjectID");
        appendText(builder, "new ObjectID(" + writer.quote(oid.toHexString()) + ")");
    }
}
