/*
 * Writes BsonNull.Value whatever the input is, and registers the MongoDB.Bson using directive it
 * needs.
 */
package t3.utils.export.csharp;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class BsonNullWriter extends AbstractValueWriter {
    final BsonWriter writer;

    BsonNullWriter(BsonWriter writer) {
        this.writer = writer;
    }

    @Override
    public void write(Object value, StringBuilder builder, OutputMode mode) {
        writer.addImport("MongoDB.Bson");
        appendText(builder, "BsonNull.Value");
    }

}
