/*
 * Converts dates, numbers, booleans and text to long values; dates become epoch milliseconds, and
 * fractional numbers are truncated.
 */
package app.veltavio;

import com.google.common.base.Strings;

import java.math.BigDecimal;
import java.util.Date;

class LongConverter extends ValueConverter {

    @Override
    public Object convertDate(Date v) {
        return v != null ? v.getTime() : 0L;
    }

    @Override
    public Object convertInteger(Integer v) {
        return v.longValue();
    }

    @Override
    public Object convertLong(Long v) {
        return v;
    }

    @Override
    public Object convertBoolean(Boolean v) {
        return v != null && v ? 1 : 0;
    }

    @Override
    public Object convertDouble(Double v) {
        // longValue truncates toward zero, so 2.9 becomes 2 and -2.9 becomes -2.
        return v.longValue();
    }

    @Override
    public Object convertString(String value) {
        if (Strings.isNullOrEmpty(value)) {
            return 0;
        }
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            // Text that is not a plain long, such as "1.5", falls back to the base method, which
            // throws ConversionException.
            return super.convertString(value);
        }
    }

    @Override
    public Object convertDecimal(BigDecimal value) {
        return value.longValue();
    }
}
