/*
 * Writes an ObjectId as new ObjectId("...") from its hex string, which the constructor parses back
 * to the same id, and registers the ObjectId import.
 */
package t3.utils.codegen.java;

import org.bson.types.ObjectId;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class ObjectIdSerializer extends AbstractValueWriter
{
    final ValueWriterRegistry translator;

    ObjectIdSerializer(ValueWriterRegistry translator) {
        super();
        this.translator = translator;
    }

    @Override
    public void write(Object value, StringBuilder buf, OutputMode mode) {
        ObjectId val = (ObjectId) value;
        translator.addImport("org.bson.types.ObjectId");
        appendText(buf, "new ObjectId(" + translator.quoteString(val.toHexString()) + ")");
    }
}
