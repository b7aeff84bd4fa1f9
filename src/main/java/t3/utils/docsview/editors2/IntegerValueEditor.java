/*
 * Value editor for integer cells. parse accepts only text that Integer.parseInt takes and returns
 * the number through NumberUtils.unwrapNumber. format shows any number through NumberUtils and
 * falls back to 0.
 */
package t3.utils.docsview.editors2;

import java.util.Optional;

import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import app.utils.NumberUtils;
import t3.utils.docsview.editors.ValidationResult;

public class IntegerValueEditor extends ValueEditor {
    private Number lastNumber = 0;

    @Override
    public ValidationResult parse(String input) {
        Integer boxedValue = null;
        boolean intError = false;
        try {
            // Null, surrounding spaces, "1.5" and values above 2147483648 all throw
            // NumberFormatException here, and each is reported as an invalid Integer.
            boxedValue = Integer.parseInt(input);
        } catch (NumberFormatException e) {
            Logger.error(e);
            intError = true;
        }
        if (intError) {
            return new ValidationResult(null, "Value " + input + " is not a valid Integer");
        }
        return new ValidationResult(NumberUtils.unwrapNumber(boxedValue), null);
    }

    @Override
    public String format(Object cellValue) {
        Optional<Number> optNum = NumberUtils.toOptionalNumber(cellValue);
        // When toOptionalNumber finds no number in the cell value, 0 is formatted instead.
        lastNumber = optNum.orElse(0);
        return NumberUtils.formatNumber(lastNumber);
    }

    @Override
    public void attach(Text text_) {
        super.attach(text_);
    }

}
