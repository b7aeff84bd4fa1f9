/*
 * Value editor that shows and takes string cells as they are, with no quoting or escaping.
 */
package t3.utils.docsview.editors2;

import t3.utils.docsview.editors.ValidationResult;

public class RawStringEditor extends ValueEditor {

    @Override
    public ValidationResult parse(String input) {
        // Accepts every input, null included, with no error.
        return new ValidationResult(input, null);
    }

    public String asRawString(String value) {
        return value;
    }

    @Override
    public String format(Object cellValue) {
        return asRawString((String) cellValue);
    }

}
