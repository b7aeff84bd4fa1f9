/*
 * Writes a Decimal128 as `Decimal128.fromString("...")` from its string form, so the digits travel
 * as text instead of a JavaScript number. It also records the Decimal128 import.
 */
package t3.utils.javascript;

import org.bson.types.Decimal128;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class Decimal128Serializer extends AbstractValueWriter {

    final JsWriter writer;

    Decimal128Serializer(JsWriter writer) {
        this.writer = writer;
    }

    @Override
    public void write(Object value, StringBuilder builder, OutputMode outputMode) {
        Decimal128 decimal = (Decimal128) value;

        writer.addImport("Decimal128");
        appendText(builder, "Decimal128.fromString(" + writer.quote(decimal.toString()) + ")");
    }
}
