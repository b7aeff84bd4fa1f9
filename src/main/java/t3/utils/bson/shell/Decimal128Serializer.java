/*
 * Writes a Decimal128 as a Decimal128.parse call on its string form, so the generated code
 * rebuilds the decimal from its exact text.
 */
package t3.utils.bson.shell;

import org.bson.types.Decimal128;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class Decimal128Serializer extends AbstractValueWriter {
    final JavaSourceWriter writer;

    Decimal128Serializer(JavaSourceWriter writer) {
        this.writer = writer;
    }

    @Override public void write(Object val, StringBuilder out, OutputMode mode) {
        Decimal128 num = (Decimal128) val;
        writer.addImport("org.bson.types.Decimal128");
        appendText(out, "Decimal128.parse(" + writer.quote(num.toString()) + ")");
    }
}
