/*
 * Writes the BsonMinKey singleton for any input, ignoring the value, and registers the
 * MongoDB.Bson using directive.
 */
package t3.utils.export.csharp;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class BsonMinKeyWriter extends AbstractValueWriter {
    final BsonWriter writer;

    BsonMinKeyWriter(BsonWriter writer) {
        this.writer = writer;
    }

    @Override
    public void write(Object value, StringBuilder builder, OutputMode mode) {
        writer.addImport("MongoDB.Bson");
        appendText(builder, "BsonMinKey.Value");
    }

}
