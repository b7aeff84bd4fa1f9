/*
 * Writes the BSON undefined value as new BsonUndefined() and registers its import. The value
 * passed in is not inspected.
 */
package t3.utils.codegen.java;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class UndefinedSerializer extends AbstractValueWriter
{
    final ValueWriterRegistry translator;

    UndefinedSerializer(ValueWriterRegistry translator) {
        super();
        this.translator = translator;
    }

    @Override
    public void write(Object value, StringBuilder buf, OutputMode mode) {
        translator.addImport("org.bson.BsonUndefined");
        appendText(buf, "new BsonUndefined()");
    }
}
