/*
 * Writes a Decimal128 as a Python Decimal128 call over its quoted string form, so the exact
 * decimal digits pass as text rather than as a float literal. It also registers the import.
 */
package t3.utils.shell;

import org.bson.types.Decimal128;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class Decimal128Serializer extends AbstractValueWriter {
	final PythonValueFormatter writer;

	Decimal128Serializer(PythonValueFormatter writer) {
		this.writer = writer;
	}

	@Override
	public void write(final Object value, StringBuilder buffer, final OutputMode mode) {
		Decimal128 decimal = (Decimal128) value;
		writer.addImport("bson.decimal128.Decimal128");
		appendText(buffer, "Decimal128(" + writer.quote(decimal.toString()) + ")");
	}
}
