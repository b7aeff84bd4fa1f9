/*
 * Writes a Double by formatting it with NumberUtils.formatNumber and passing that text through
 * NonFiniteQuoter.quoteNonFinite; any other value falls back to its toString().
 */
package t3.utils.extjson.writers;

import app.utils.NumberUtils;
import app.utils.OutputMode;

class DoubleSerializer extends AbstractValueWriter {

    private NonFiniteQuoter numberFormatter;

    public DoubleSerializer() {
        numberFormatter = new NonFiniteQuoter();
    }

    @Override
    public void write(Object value, StringBuilder out, OutputMode mode) {
        if (!(value instanceof Double)) {
            appendText(out, value.toString());
        } else {
            Double n = (Double) value;
            appendText(out, numberFormatter.quoteNonFinite(NumberUtils.formatNumber(n)));
            return;
        }
    }
}
