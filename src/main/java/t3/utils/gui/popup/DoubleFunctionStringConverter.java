/*
 * Adapts a plain Function into a JavaFX StringConverter for Double values, used one way only:
 * numbers to display text.
 */
package t3.utils.gui.popup;

import java.util.function.Function;

import javafx.util.StringConverter;

import org.apache.commons.lang3.NotImplementedException;

class DoubleFunctionStringConverter extends StringConverter<Double> {
    final Function formatter;
    final ChartBuilder owner;

    DoubleFunctionStringConverter(ChartBuilder owner, Function formatter) {
        this.owner = owner;
        this.formatter = formatter;
    }

    @Override
    public String toString(Double object) {
        // The function's result is cast to String, so the supplied formatter must return a String.
        return (String) formatter.apply(object);
    }

    @Override
    public Double fromString(String string) {
        // Parsing text back is not supported; every call throws.
        throw new NotImplementedException("Not implemented.");
    }
}
