/*
 * Writes a Long as its decimal text with an L suffix, so a value outside the int range, such as
 * 3000000000L, compiles as a long literal.
 */
package t3.utils.codegen.bson;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class LongWriter extends AbstractValueWriter {
	final JavaValueFormatter context;

	LongWriter(JavaValueFormatter context) {
		this.context = context;
	}

	@Override
	public void write(final Object valueToEncode, StringBuilder output, OutputMode mode) {
		appendText(output, ((Long) valueToEncode).toString() + "L");
	}
}
