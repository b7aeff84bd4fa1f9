/*
 * Renders a Double as a bare C# double expression, without a wrapper or an added import.
 */
package t3.utils.export.csharp;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class DoubleWriter extends AbstractValueWriter {

	final BsonWriter serializer;
	
	DoubleWriter(BsonWriter serializer) {
		super();
		this.serializer = serializer;
	}

	@Override
	public void write(Object value, StringBuilder appendable, OutputMode mode) {
		Double v = (Double)value;
		
		// Java's toString gives "NaN" or "Infinity", which are not C# literals, so these cases map
		// to the C# Double constants instead.
		if (v.isNaN()) {
			appendText(appendable, "Double.NaN");
		}
		else if (v.isInfinite()) {
			appendText(appendable, v > 0 ? "Double.PositiveInfinity" : "Double.NegativeInfinity");
		}
		else {
			// Finite values use Java's text form, for example 1.0 gives "1.0".
			appendText(appendable, v.toString());
		}
	}
	
}
