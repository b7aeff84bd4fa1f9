/*
 * Accepts a field only when its name parses as an int equal to the decimal text of its absolute
 * value: "7" and "0" pass, while "-3", "+7", "007" and "x" give NON_NUMERIC_RESULT.
 */
package app.utils.sqlexport.mongomappings;

/**
 * A name mapping that only accepts names written as non-negative integers
 */
public class NumericNameMapping extends NamedMapping {

    public static final ValidationResult NON_NUMERIC_RESULT;

    static {
        NON_NUMERIC_RESULT = new ValidationResult();
    }

    public NumericNameMapping(ColumnValue parent) {
        super(parent);
    }

    @Override
    protected ValidationResult validate(FieldMapping parentMapping, FieldMapping myMapping) {
        String name = myMapping.getSpec().getName();

        try {
            int index = Integer.parseInt(name);

            if (!name.equals(Integer.toString(Math.abs(index)))) {
                return NON_NUMERIC_RESULT;
            }
        } catch (NumberFormatException nfe) {
            return NON_NUMERIC_RESULT;
        }

        return VALID;
    }
}
