/*
 * Turns numeric, string, byte-array and decimal values into Booleans by a truthiness test, and
 * routes each result through convertBoolean, which passes it through unchanged.
 */
package app.veltavio;

import com.google.common.base.Strings;

import java.math.BigDecimal;

class BooleanSqlValueFormat extends ValueConverter {

    @Override
    public Object convertBoolean(Boolean v) {
        return v;
    }

    @Override
    public Object convertDouble(Double v) {
        return convertBoolean(v != null && v != 0);
    }

    @Override
    public Object convertInteger(Integer v) {
        return convertBoolean(v != null && v != 0);
    }

    @Override
    public Object convertLong(Long v) {
        return convertBoolean(v != null && v != 0);
    }

    @Override
    public Object convertString(String v) {
        // Null and whitespace-only strings give false, since trimming "  " leaves an empty string.
        return convertBoolean(!Strings.nullToEmpty(v).trim().isEmpty());
    }

    @Override
    public Object convertBytes(byte[] v) {
        return convertBoolean(v != null && v.length > 0);
    }

    @Override
    public Object convertDecimal(BigDecimal v) {
        // signum ignores scale, so 0.00 is false just like 0.
        return convertBoolean(v != null && v.signum() != 0);
    }

}
