/*
 * Writes the BSON MinKey value as new MinKey() and registers its import. The value itself is never
 * read, since every MinKey renders the same.
 */
package t3.utils.codegen.java;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class MinKeySerializer extends AbstractValueWriter
{
    final ValueWriterRegistry translator;

    MinKeySerializer(ValueWriterRegistry translator) {
        super();
        this.translator = translator;
    }

    @Override
    public void write(Object value, StringBuilder buf, OutputMode mode) {
        translator.addImport("org.bson.types.MinKey");
        appendText(buf, "new MinKey()");
    }
}
