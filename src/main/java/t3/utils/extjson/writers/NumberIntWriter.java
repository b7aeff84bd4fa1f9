/*
 * Renders a value unquoted in shell form, so 7 becomes NumberInt(7).
 */
package t3.utils.extjson.writers;

import app.utils.OutputMode;

class NumberIntWriter extends AbstractValueWriter {
    @Override
    public void write(Object object, StringBuilder out, OutputMode outputMode) {
        appendText(out, "NumberInt(");
        appendText(out, object.toString());
        appendText(out, ")");
    }
}
