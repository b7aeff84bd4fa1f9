/*
 * Writes a BSON Symbol as `new Symbol("...")`, quoting its string form. It records the Symbol
 * import, so the name resolves to mongodb.Symbol and not to JavaScript's built-in Symbol.
 */
package t3.utils.javascript;

import org.bson.types.Symbol;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class SymbolSerializer extends AbstractValueWriter {

    final JsWriter writer;

    SymbolSerializer(JsWriter writer) {
        this.writer = writer;
    }

    @Override
    public void write(Object value, StringBuilder builder, OutputMode outputMode) {
        Symbol bv = (Symbol) value;

        writer.addImport("Symbol");
        appendText(builder, "new Symbol(" + writer.quote(bv.toString()) + ")");
    }
}
