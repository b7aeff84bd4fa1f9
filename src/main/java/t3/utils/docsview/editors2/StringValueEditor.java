/*
 * Value editor for string cells that shows the value escaped and reads it back by unquoting. parse
 * uses the shared ExtendedJsonParser, and a ParseException2 becomes an error result. format uses
 * StringEscaper.ESCAPER.
 */
package t3.utils.docsview.editors2;

import t3.utils.datefilter.ExtendedJsonParser;
import t3.utils.datefilter.ParseException2;
import t3.utils.datefilter.StringEscaper;
import t3.utils.docsview.editors.ValidationResult;

public class StringValueEditor extends ValueEditor {
    /**
     * One parser instance is shared by every StringValueEditor.
     */
    private static final ExtendedJsonParser parser = new ExtendedJsonParser();

    @Override
    public ValidationResult parse(String input) {
        try {
            String value = parser.unquote(input);
            return new ValidationResult(value, null);
        } catch (ParseException2 e) {
            // Any input that unquote rejects gives this error instead of throwing.
            return new ValidationResult(null, "Value " + input + " is not a valid String");
        }
    }

    public String escapeString(String value) {
        return StringEscaper.ESCAPER.escape(value);
    }

    @Override
    public String format(Object cellValue) {
        return escapeString((String) cellValue);
    }

}
