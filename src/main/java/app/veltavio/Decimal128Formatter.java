/*
 * Converts numeric input to BSON Decimal128 and maps other forms to plain numbers: dates to epoch
 * milliseconds (0 for null), booleans to 1 or 0, and null or empty strings to 0.
 */
package app.veltavio;

import com.google.common.base.Strings;

import java.math.BigDecimal;
import java.util.Date;

import org.bson.types.Decimal128;

import app.utils.Decimal128Number;

class Decimal128Formatter extends ValueConverter {

    @Override
    public Object convertDate(Date d) {
        return d != null ? d.getTime() : Long.valueOf(0);
    }

    @Override
    public Object convertInteger(Integer v) {
        return new Decimal128(v.intValue());
    }

    @Override
    public Object convertLong(Long v) {
        return new Decimal128(v.longValue());
    }

    @Override
    public Object convertBoolean(Boolean v) {
        return (v != null && v) ? 1 : 0;
    }

    @Override
    public Object convertDouble(Double v) {
        return new Decimal128Number(v).getDecimal128();
    }

    @Override
    public Object convertString(String v) {
        if (Strings.isNullOrEmpty(v))
            return 0;
        try {
            // Parses through BigDecimal so "12.50" keeps its scale; an unparsable string such as
            // "abc" throws and falls back to the base conversion.
            return new Decimal128(new BigDecimal(v));
        } catch (Exception e) {
            return super.convertString(v);
        }
    }

    @Override
    public Object convertDecimal(BigDecimal v) {
        return new Decimal128(v);
    }

}
