/*
 * Appends the value's toString unchanged; a null value throws NullPointerException.
 */
package t3.utils.extjson.writers;

import app.utils.OutputMode;

class ToStringWriter extends AbstractValueWriter {

    @Override
    public void write(Object value, StringBuilder buffer, OutputMode outputMode) {
        appendText(buffer, value.toString());
    }
}
