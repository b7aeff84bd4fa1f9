/*
 * Writes a BSON Symbol as a Symbol constructor call on its quoted text, which is taken from
 * Symbol.toString, and registers the org.bson.types.Symbol import.
 */
package t3.utils.codegen.bson;

import org.bson.types.Symbol;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class SymbolWriter extends AbstractValueWriter {
	final JavaValueFormatter context;

	SymbolWriter(JavaValueFormatter context) {
		this.context = context;
	}

	@Override
	public void write(final Object valueToEncode, StringBuilder output, OutputMode mode) {
		Symbol value = (Symbol) valueToEncode;
		context.addImport("org.bson.types.Symbol");
		appendText(output, "new Symbol(" + context.quote(value.toString()) + ")");
	}
}
