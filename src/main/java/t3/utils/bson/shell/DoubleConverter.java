package t3.utils.bson.shell;

import app.utils.OutputMode;

import t3.utils.extjson.writers.AbstractValueWriter;

/**
 * Writes a Double as a double literal; NaN and the infinities as the Double constants.
 */
class DoubleConverter extends AbstractValueWriter {
    final JavaSourceWriter writer;

    DoubleConverter(JavaSourceWriter writer) {
        this.writer = writer;
    }

    @Override public void write(Object val, StringBuilder out, OutputMode mode) {
        Double value = (Double) val;
        // toString gives NaN or Infinity here, which are not Java literals, so the constants are
        // written instead.
        if (value.isNaN()) {
            appendText(out, "Double.NaN");
        } else if (value.isInfinite()) {
            appendText(out, value > 0 ? "Double.POSITIVE_INFINITY" : "Double.NEGATIVE_INFINITY");
        } else {
            // Double.toString always has a decimal point or exponent, e.g. 1.0 or 1.0E10, so the
            // literal stays a double.
            appendText(out, value.toString());
        }
    }
}
