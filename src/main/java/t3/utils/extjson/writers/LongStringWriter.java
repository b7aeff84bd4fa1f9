/*
 * Renders a value in shell form with its toString text quoted, so 42 becomes Long("42").
 */
package t3.utils.extjson.writers;

import app.utils.OutputMode;

class LongStringWriter extends AbstractValueWriter {
    @Override
    public void write(Object object, StringBuilder out, OutputMode outputMode) {
        appendText(out, "Long(\"");
        appendText(out, object.toString());
        appendText(out, "\")");
    }
}
