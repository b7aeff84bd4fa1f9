/*
 * Writes a Double as a JavaScript number literal.
 */
package t3.utils.javascript;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class DoubleSerializer extends AbstractValueWriter {

    final JsWriter writer;

    DoubleSerializer(JsWriter writer) {
        this.writer = writer;
    }

    @Override
    public void write(Object value, StringBuilder builder, OutputMode outputMode) {
        Double d = (Double) value;

        // NaN and the infinities map to JavaScript's global NaN, Infinity and -Infinity. Finite
        // values use Double.toString, so 1.5 stays "1.5" and 1e21 becomes "1.0E21", which
        // JavaScript also parses.
        if (d.isNaN()) {
            appendText(builder, "NaN");
        } else if (d.isInfinite()) {
            if (d > 0) {
                appendText(builder, "Infinity");
            } else {
                appendText(builder, "-Infinity");
            }
        } else {
            appendText(builder, d.toString());
        }
    }
}
