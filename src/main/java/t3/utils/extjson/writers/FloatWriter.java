/*
 * Writes a Float with NumberUtils.formatNumber and anything else with toString; a null value
 * throws NullPointerException there.
 */
package t3.utils.extjson.writers;

import app.utils.NumberUtils;
import app.utils.OutputMode;

class FloatWriter extends AbstractValueWriter {

    @Override
    public void write(Object value, StringBuilder buffer, OutputMode outputMode) {
    	
        if (!(value instanceof Float)) {
            appendText(buffer, value.toString());
            return;
        }

        appendText(buffer, NumberUtils.formatNumber((Float)value));
    }
}
