/*
 * Writes BsonUndefined.Value for any input, without reading the value, and registers the
 * MongoDB.Bson using directive.
 */
package t3.utils.export.csharp;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class BsonUndefinedWriter extends AbstractValueWriter {
    final BsonWriter writer;

    BsonUndefinedWriter(BsonWriter writer) {
        this.writer = writer;
    }

    @Override
    public void write(Object value, StringBuilder builder, OutputMode mode) {
        writer.addImport("MongoDB.Bson");
        appendText(builder, "BsonUndefined.Value");
    }

}
