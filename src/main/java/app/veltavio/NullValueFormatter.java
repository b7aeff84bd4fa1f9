/*
 * Discards values: each of the nine converter methods it overrides, from strings and numbers to
 * dates, bytes and JSON, returns null whatever the input, so a value of those kinds converted
 * through it comes out null.
 */
package app.veltavio;

import com.google.gson.JsonElement;

import java.math.BigDecimal;
import java.util.Date;

class NullValueFormatter extends ValueConverter {

    @Override
    public Object convertString(String v) {
        return null;
    }

    @Override
    public Object convertBoolean(Boolean v) {
        return null;
    }

    @Override
    public Object convertBytes(byte[] v) {
        return null;
    }

    @Override
    public Object convertDate(Date v) {
        return null;
    }

    @Override
    public Object convertDouble(Double v) {
        return null;
    }

    @Override
    public Object convertInteger(Integer v) {
        return null;
    }

    @Override
    public Object convertJson(JsonElement v) {
        return null;
    }

    @Override
    public Object convertLong(Long v) {
        return null;
    }

    @Override
    public Object convertDecimal(BigDecimal v) {
        return null;
    }

}
