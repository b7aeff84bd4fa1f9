/*
 * Writes a String as a double-quoted JavaScript literal escaped by JsWriter.quote. A null value
 * produces "" because escape maps null to empty.
 */
package t3.utils.javascript;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class StringSerializer extends AbstractValueWriter {

    final JsWriter formatter;

    StringSerializer(JsWriter formatter) {
        this.formatter = formatter;
    }

    @Override
    public void write(Object value, StringBuilder builder, OutputMode mode) {
        String s = (String) value;

        appendText(builder, formatter.quote(s));
    }
}
