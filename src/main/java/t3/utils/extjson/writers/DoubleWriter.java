/*
 * Writes a Double with NumberUtils.formatNumber; any other value is written with toString, so a
 * null value throws NullPointerException.
 */
package t3.utils.extjson.writers;

import app.utils.NumberUtils;
import app.utils.OutputMode;

class DoubleWriter extends AbstractValueWriter {

    @Override
    public void write(Object value, StringBuilder buffer, OutputMode outputMode) {

        if (!(value instanceof Double)) {
            appendText(buffer, value.toString());
            return;
        }

        appendText(buffer, NumberUtils.formatNumber((Double)value));
    }
}
