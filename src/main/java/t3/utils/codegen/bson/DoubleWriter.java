/*
 * Writes a Double as a Java expression. NaN and the infinities map to the Double constants because
 * Double.toString would give NaN or Infinity, and neither of those is a Java literal.
 */
package t3.utils.codegen.bson;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class DoubleWriter extends AbstractValueWriter {
	final JavaValueFormatter context;

	DoubleWriter(JavaValueFormatter context) {
		this.context = context;
	}

	@Override
	public void write(final Object valueToEncode, StringBuilder output, OutputMode mode) {
		Double value = (Double) valueToEncode;
		if (value.isNaN()) {
			appendText(output, "Double.NaN");
		} else if (value.isInfinite()) {
			appendText(output, value.doubleValue() > 0 ? "Double.POSITIVE_INFINITY" : "Double.NEGATIVE_INFINITY");
		} else {
			appendText(output, value.toString());
		}
	}
}
