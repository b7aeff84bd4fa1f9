/*
 * Renders a value as a $numberInt wrapper with its toString text quoted, so 7 becomes {
 * "$numberInt" : "7" }.
 */
package t3.utils.extjson.writers;

import app.utils.OutputMode;

class NumberIntStringWriter extends AbstractValueWriter {
    @Override
    public void write(Object object, StringBuilder out, OutputMode outputMode) {
        appendText(out, "{ \"$numberInt\" : \"");
        appendText(out, object.toString());
        appendText(out, "\" }");
    }
}
