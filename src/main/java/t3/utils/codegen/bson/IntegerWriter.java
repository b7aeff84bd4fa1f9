/*
 * Writes an Integer as its decimal text, which is already a valid Java int literal, for example
 * -42; no import is needed.
 */
package t3.utils.codegen.bson;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class IntegerWriter extends AbstractValueWriter {
	final JavaValueFormatter context;

	IntegerWriter(JavaValueFormatter context) {
		this.context = context;
	}

	@Override
	public void write(final Object valueToEncode, StringBuilder output, OutputMode mode) {
		appendText(output, ((Integer) valueToEncode).toString());
	}
}
