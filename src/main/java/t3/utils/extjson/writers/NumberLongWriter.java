/*
 * Renders a value unquoted in shell form, so 7 becomes NumberLong(7).
 */
package t3.utils.extjson.writers;

import app.utils.OutputMode;

class NumberLongWriter extends AbstractValueWriter {
    @Override
    public void write(Object object, StringBuilder out, OutputMode outputMode) {
        appendText(out, "NumberLong(");
        appendText(out, object.toString());
        appendText(out, ")");
    }
}
