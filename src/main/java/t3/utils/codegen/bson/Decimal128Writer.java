/*
 * Writes a Decimal128 as a Decimal128.parse call on its quoted string form, so the generated code
 * rebuilds the exact decimal instead of going through a binary floating-point literal.
 */
package t3.utils.codegen.bson;

import org.bson.types.Decimal128;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class Decimal128Writer extends AbstractValueWriter {
	final JavaValueFormatter context;

	Decimal128Writer(JavaValueFormatter context) {
		this.context = context;
	}

	@Override
	public void write(final Object valueToEncode, StringBuilder output, OutputMode mode) {
		Decimal128 value = (Decimal128) valueToEncode;
		context.addImport("org.bson.types.Decimal128");
		appendText(output, "Decimal128.parse(" + context.quote(value.toString()) + ")");
	}
}
