/*
 * Writes a value as a double-quoted JSON string escaped with the JSON escaper.
 */
package t3.utils.extjson.writers;

import app.utils.OutputMode;
import t3.utils.datefilter.StringEscaper;

class StringValueWriter extends AbstractValueWriter {

    @Override
    public void write(Object value, StringBuilder buffer, OutputMode outputMode) {
        // Non-strings are converted with toString first, so a null value throws
        // NullPointerException here.
        String strvalue = (value instanceof String) ? (String)value : value.toString();
        this.appendText(buffer, "\"");
        this.appendText(buffer, StringEscaper.JSON_ESCAPER.escape(strvalue));
        this.appendText(buffer, "\"");
    }
}
