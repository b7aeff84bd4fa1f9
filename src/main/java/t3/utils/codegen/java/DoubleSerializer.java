/*
 * Writes a Double as Java source. Finite values use Double.toString, so 3.0 stays 3.0 and is not
 * read as an int, and 1e10 becomes 1.0E10, a valid double literal.
 */
package t3.utils.codegen.java;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class DoubleSerializer extends AbstractValueWriter
{
    final ValueWriterRegistry translator;

    DoubleSerializer(ValueWriterRegistry translator) {
        super();
        this.translator = translator;
    }

    @Override
    public void write(Object value, StringBuilder buf, OutputMode mode) {
        Double val = (Double) value;
        // Double.toString would give NaN or Infinity, which are not Java literals, so these values
        // map to the Double constants instead.
        if (val.isNaN()) {
            appendText(buf, "Double.NaN");
        } else if (val.isInfinite()) {
            appendText(buf, (val.doubleValue() > 0 ? "Double.POSITIVE_INFINITY" : "Double.NEGATIVE_INFINITY"));
        } else {
            appendText(buf, val.toString());
        }
    }
}
