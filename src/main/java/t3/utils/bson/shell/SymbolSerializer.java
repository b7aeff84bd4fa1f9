/*
 * Writes a Symbol as a constructor call on its quoted, escaped text, and adds the Symbol import so
 * the generated code compiles.
 */
package t3.utils.bson.shell;

import org.bson.types.Symbol;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class SymbolSerializer extends AbstractValueWriter {
    final JavaSourceWriter writer;

    SymbolSerializer(JavaSourceWriter writer) {
        this.writer = writer;
    }

    @Override public void write(Object val, StringBuilder out, OutputMode mode) {
        Symbol symbol = (Symbol) val;
        writer.addImport("org.bson.types.Symbol");
        appendText(out, "new Symbol(" + writer.quote(symbol.toString()) + ")");
    }
}
