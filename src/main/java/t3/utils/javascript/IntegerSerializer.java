/*
 * Writes an Integer value as its plain decimal text.
 */
package t3.utils.javascript;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class IntegerSerializer extends AbstractValueWriter  {

    final JsWriter formatter;

    IntegerSerializer(JsWriter formatter) {
        this.formatter = formatter;
    }

    @Override
    public void write(Object value, StringBuilder builder, OutputMode mode) {
        // A non-Integer value throws ClassCastException, and null throws NullPointerException.
        int n = (int) value;
        appendText(builder, ((Integer)n).toString());
    }
}
