/*
 * Writes the value's toString() text, JSON-escaped, between double quotes; there is no cast, so
 * any object is written the same way.
 */
package t3.utils.extjson.writers;

import app.utils.OutputMode;
import t3.utils.datefilter.StringEscaper;

/**
 * Outputs a symbol as a quoted, escaped string
 */
class SymbolSerializer extends AbstractValueWriter {

    public SymbolSerializer() {
    }

    @Override
    public void write(Object o, StringBuilder out, OutputMode mode) {
        appendText(out,"\"");
        appendText(out, StringEscaper.JSON_ESCAPER.escape( o.toString()));
        appendText(out,"\"");
    }

}
