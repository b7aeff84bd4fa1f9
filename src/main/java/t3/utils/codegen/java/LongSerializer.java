/*
 * Writes a Long as its decimal text followed by L, so the literal compiles as long. 5000000000
 * becomes 5000000000L, which would not compile as an int literal without the suffix.
 */
package t3.utils.codegen.java;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class LongSerializer extends AbstractValueWriter
{
    final ValueWriterRegistry translator;

    LongSerializer(ValueWriterRegistry translator) {
        super();
        this.translator = translator;
    }

    @Override
    public void write(Object value, StringBuilder buf, OutputMode mode) {
        appendText(buf, ((Long) value).toString() +  "L");
    }
}
