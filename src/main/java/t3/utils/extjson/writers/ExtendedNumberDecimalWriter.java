/*
 * Writes any value as { "$numberDecimal" : "text" } using its toString unescaped, so 1.50 gives {
 * "$numberDecimal" : "1.50" }.
 */
package t3.utils.extjson.writers;

import app.utils.OutputMode;

class ExtendedNumberDecimalWriter extends AbstractValueWriter {

    @Override
    public void write(Object value, StringBuilder buffer, OutputMode outputMode) {
        appendText(buffer, "{ \"$numberDecimal\" : \"");
        appendText(buffer, value.toString());
        appendText(buffer, "\" }");
    }
}
