/*
 * Renders a BSON symbol via BsonSymbol.Create with its toString text quoted as a C# literal,
 * registering MongoDB.Bson so the using directive is emitted.
 */
package t3.utils.export.csharp;

import org.bson.types.Symbol;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class BsonSymbolWriter extends AbstractValueWriter {
    final BsonWriter writer;

    BsonSymbolWriter(BsonWriter writer) {
        this.writer = writer;
    }

    @Override
    public void write(Object value, StringBuilder builder, OutputMode mode) {
        Symbol symbol = (Symbol) value;
        writer.addImport("MongoDB.Bson");
        appendText(builder, "BsonSymbol.Create(" + writer.quote(symbol.toString()) + ")");
    }

}
