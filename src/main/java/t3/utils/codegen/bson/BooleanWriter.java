/*
 * Writes a Boolean as the Java literal true or false; the cast throws ClassCastException for any
 * other input type.
 */
package t3.utils.codegen.bson;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class BooleanWriter extends AbstractValueWriter {
	final JavaValueFormatter context;

	BooleanWriter(JavaValueFormatter context) {
		this.context = context;
	}

	@Override
	public void write(final Object valueToEncode, StringBuilder output, OutputMode mode) {
		appendText(output, ((Boolean) valueToEncode).booleanValue() ? "true" : "false");
	}
}
