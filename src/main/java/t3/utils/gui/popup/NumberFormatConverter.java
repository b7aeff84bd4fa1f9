/*
 * Converts between numbers and text with a replaceable java.text.NumberFormat, exposed both
 * directly and as a JavaFX StringConverter.
 */
package t3.utils.gui.popup;

import java.text.NumberFormat;
import java.text.ParseException;

import javafx.util.StringConverter;

import org.apache.commons.math3.exception.NullArgumentException;

class NumberFormatConverter extends StringConverter<Number> {
    private NumberFormat format;

    public NumberFormatConverter(NumberFormat format) {
        setFormat(format);
    }

    /**
     * A null format is rejected here, so format is never null after construction.
     */
    public void setFormat(NumberFormat f) {
        if (f == null)
            throw new NullArgumentException();
        this.format = f;
    }

    public String formatNumber(Number d) {
        return format.format(d);
    }

    public Number parseNumber(String s) {
        try {
            return format.parse(s);
        } catch (ParseException e) {
            // Text that cannot be parsed yields NaN instead of an exception, so callers must check
            // for NaN.
            return Double.NaN;
        }
    }

    public NumberFormat getFormat() {
        return format;
    }

    @Override
    public String toString(Number object) {
        return formatNumber(object);
    }

    @Override
    public Number fromString(String string) {
        return parseNumber(string);
    }
}
