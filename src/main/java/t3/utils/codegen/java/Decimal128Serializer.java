/*
 * Writes a Decimal128 as Decimal128.parse("...") built from its toString text. This keeps the
 * exact decimal digits that a double literal could lose, and the Decimal128 import is registered.
 */
package t3.utils.codegen.java;

import org.bson.types.Decimal128;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class Decimal128Serializer extends AbstractValueWriter
{
    final ValueWriterRegistry translator;

    Decimal128Serializer(ValueWriterRegistry translator) {
        super();
        this.translator = translator;
    }

    @Override
    public void write(Object value, StringBuilder buf, OutputMode mode) {
        Decimal128 val = (Decimal128) value;
        translator.addImport("org.bson.types.Decimal128");
        appendText(buf, "Decimal128.parse(" + translator.quoteString(val.toString()) + ")");
    }
}
