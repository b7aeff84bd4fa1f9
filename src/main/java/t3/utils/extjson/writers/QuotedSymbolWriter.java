/*
 * Renders a value's JSON-escaped text between a configurable prefix and suffix, by default
 * Symbol("..."), with markStart and markEnd around the appended text.
 */
package t3.utils.extjson.writers;

import app.utils.OutputMode;
import t3.utils.datefilter.StringEscaper;

class QuotedSymbolWriter extends AbstractValueWriter {

    private String prefix;
    private String suffix;

    public QuotedSymbolWriter(String prefix, String suffix) {
        this.prefix = prefix;
        this.suffix = suffix;
    }

    /**
     * The no-argument form quotes the escaped text, so abc becomes Symbol("abc").
     */
    public QuotedSymbolWriter() {
        // default symbol format
        prefix = "Symbol(\"";
        suffix = "\")";
    }

    @Override
    public void write(Object value, StringBuilder out, OutputMode outputMode) {
        markStart();
        appendText(out, prefix);
        appendText(out, StringEscaper.JSON_ESCAPER.escape(value.toString()));
        appendText(out, suffix);
        markEnd();
    }
}
