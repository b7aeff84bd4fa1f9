/*
 * Gson serializer that writes Double values as JSON numbers rounded to 10 significant digits.
 * serialize casts and forwards to serializeRounded, which does the rounding through BigDecimal.
 */
package t3.veltavio.tosql;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.MathContext;

class DoubleRoundingSerializer implements JsonSerializer {

    final SqlValue value;

    DoubleRoundingSerializer(SqlValue value) {
        this.value = value;
    }

    public JsonElement serializeRounded(Double src, Type typeOfSrc, JsonSerializationContext context) {
        // valueOf goes through Double.toString, so 0.1 stays 0.1 and not its long binary
        // expansion; a null src throws NullPointerException when it is unboxed.
        BigDecimal bigDec =BigDecimal.valueOf(src);

        // round to 10 significant digits
        bigDec=bigDec.round(new MathContext(10));
        // MathContext(10) rounds HALF_UP, so 3.14159265358979 becomes 3.141592654.
        return new JsonPrimitive(bigDec);
    }

    @Override
    public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
       // A non-Double src throws ClassCastException here.
       return serializeRounded((Double)src, typeOfSrc, context);
    }

}
