/*
 * Renders a value as a $numberLong wrapper with its toString text quoted, so 7 becomes {
 * "$numberLong" : "7" }.
 */
package t3.utils.extjson.writers;

import app.utils.OutputMode;

class NumberLongStringWriter extends AbstractValueWriter {
    @Override
    public void write(Object object, StringBuilder out, OutputMode outputMode) {
        appendText(out, "{ \"$numberLong\" : \"");
        appendText(out, object.toString());
        appendText(out, "\" }");
    }
}
