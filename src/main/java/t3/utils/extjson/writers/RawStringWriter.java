/*
 * Writes the value's toString as is, with no quotes or escaping added.
 */
package t3.utils.extjson.writers;

import app.utils.OutputMode;

class RawStringWriter extends AbstractValueWriter {

    @Override
    public void write(Object value, StringBuilder buffer, OutputMode outputMode) {
        appendText(buffer, value.toString());
    }
}
