/*
 * Renders a BSON JavaScript Code value as new BsonJavaScript with the code text quoted as a C#
 * string literal, and registers MongoDB.Bson.
 */
package t3.utils.export.csharp;

import org.bson.types.Code;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class BsonJavaScriptWriter extends AbstractValueWriter {
    final BsonWriter writer;

    BsonJavaScriptWriter(BsonWriter writer) {
        this.writer = writer;
    }

    @Override
    public void write(Object value, StringBuilder builder, OutputMode mode) {
        Code code = (Code) value;
        writer.addImport("MongoDB.Bson");
        appendText(builder, "new BsonJavaScript(" + writer.quote(code.getCode()) + ")");
    }

}
