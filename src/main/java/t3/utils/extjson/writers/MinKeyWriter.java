/*
 * Writes the fixed word MinKey, whatever the value or output mode.
 */
package t3.utils.extjson.writers;

import app.utils.OutputMode;

class MinKeyWriter extends AbstractValueWriter {

    @Override
    public void write(Object value, StringBuilder buffer, OutputMode outputMode) {
        appendText(buffer, "MinKey");
    }
}
