/*
 * Writes any value in shell form NumberDecimal("text") using its toString, for example
 * NumberDecimal("1.50").
 */
package t3.utils.extjson.writers;

import app.utils.OutputMode;

class LegacyNumberDecimalWriter extends AbstractValueWriter {

    @Override
    public void write(Object value, StringBuilder buffer, OutputMode outputMode) {
        appendText(buffer, "NumberDecimal(\"");
        appendText(buffer, value.toString());
        appendText(buffer, "\")");
    }
}
