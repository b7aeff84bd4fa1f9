/*
 * Writes a Code value's JavaScript source as a double-quoted, JSON-escaped string; the value is
 * cast to Code without a check.
 */
package t3.utils.extjson.writers;

import org.bson.types.Code;

import app.utils.OutputMode;
import t3.utils.datefilter.StringEscaper;

class CodeSerializer extends AbstractValueWriter {
    public CodeSerializer() {
    }

    @Override
    public void write(Object o, StringBuilder out, OutputMode mode) {
        Code c = (Code)o;
        appendText(out,"\"");
        appendText(out, StringEscaper.JSON_ESCAPER.escape( c.getCode()));
        appendText(out,"\"");
    }

}
