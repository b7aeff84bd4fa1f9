/*
 * Value editor for numeric cells that keeps the numeric class of the value last shown. format
 * records the cell's number in lastNumber, and parse infers a type for the input, parses it as a
 * decimal, coerces it to that type and converts it to lastNumber's class. fieldTypeFor applies the
 * same conversion to pick a field type for a value. Any failure while parsing gives an error
 * result instead of an exception.
 */
package t3.utils.docsview.editors2;

import java.util.Optional;

import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import app.utils.Decimal128Number;
import app.utils.NumberUtils;
import t3.utils.docsview.editors.ValidationResult;
import app.utils.document.FieldType;

public class NumberValueEditor extends ValueEditor {
    private Number lastNumber = 0;

    @Override
    public ValidationResult parse(String input) {
        Number boxedValue = null;
        boolean decimalError = false;
        try {
            // If no numeric type can be inferred for the input, it is rejected without being
            // parsed.
            Optional<Class<? extends Number>> optType = NumberUtils.inferType(new String[] { input });
            if (!optType.isPresent()) {
                decimalError = true;
            } else {
                boxedValue = NumberUtils.coerceNumber(optType.get(),
                        Decimal128Number.parseDecimal(input));
                // Converting to the class of the last formatted value keeps the cell's type.
                // Before any call to format, lastNumber is the Integer 0, so input is converted to
                // Integer.
                boxedValue = NumberUtils.convertNumber(lastNumber.getClass(), boxedValue);
            }
        } catch (Exception e) {
            Logger.error(e);
            decimalError = true;
        }
        if (decimalError) {
            return new ValidationResult(null, "Value " + input + " is not a valid Number");
        }

        return new ValidationResult(NumberUtils.unwrapNumber(boxedValue), null);
    }

    @Override
    public String format(Object cellValue) {
        Optional<Number> optNum = NumberUtils.toOptionalNumber(cellValue);
        // A cell value that toOptionalNumber cannot read becomes 0 and sets lastNumber to Integer.
        lastNumber = optNum.orElse(0);
        return NumberUtils.formatNumber(lastNumber);
    }

    @Override
    public void attach(Text text_) {
        super.attach(text_);
    }

    public static FieldType fieldTypeFor(Object value, FieldType lastFieldType) {
        FieldType newFieldType;

        // When lastFieldType has no numeric class, the field type is returned unchanged.
        Optional<Class<? extends Number>> cOpt = NumberUtils.classOfFieldType( lastFieldType );
        if ( !cOpt.isPresent() ) {
            newFieldType = lastFieldType;
        } else {
            Number oldValue = NumberUtils.toOptionalNumber( value ).orElse( 0 );
            Number newValue = NumberUtils.convertNumber(cOpt.get(), oldValue );
            // The result follows the class that convertNumber actually returned, with a missing
            // number counted as 0.
            newFieldType = NumberUtils.fieldTypeOf(newValue.getClass() );
        }
        return newFieldType;
    }
}
