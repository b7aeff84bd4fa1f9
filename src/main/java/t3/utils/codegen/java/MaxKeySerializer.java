/*
 * Writes the BSON MaxKey value as new MaxKey() and registers its import. The value itself is never
 * read, since every MaxKey renders the same.
 */
package t3.utils.codegen.java;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class MaxKeySerializer extends AbstractValueWriter
{
    final ValueWriterRegistry translator;

    MaxKeySerializer(ValueWriterRegistry translator) {
        super();
        this.translator = translator;
    }

    @Override
    public void write(Object value, StringBuilder buf, OutputMode mode) {
        translator.addImport("org.bson.types.MaxKey");
        appendText(buf, "new MaxKey()");
    }
}
