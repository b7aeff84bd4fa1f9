/*
 * Most values pass through unchanged because BSON stores them natively. Byte arrays become Binary,
 * JSON becomes a BSON value and decimals become Decimal128.
 */
package app.veltavio;

import com.google.gson.JsonElement;

import java.math.BigDecimal;
import java.util.Date;

import org.bson.types.Binary;
import org.bson.types.Decimal128;

import t3.utils.json.BookmarkViewerFilter;

/**
 * Converts values into the forms stored in BSON documents.
 */
class BsonConverter extends ValueConverter {
  @Override
  public Object convertString(String value) {
    return value;
  }

  @Override
  public Object convertBoolean(Boolean value) {
    return value;
  }

  @Override
  public Object convertBytes(byte[] bytes) {
    // Null bytes give an empty Binary rather than null.
    return bytes != null ? new Binary(bytes) : new Binary(new byte[0]);
  }

  @Override
  public Object convertDate(Date date) {
    return date;
  }

  @Override
  public Object convertDouble(Double value) {
    return value;
  }

  @Override
  public Object convertInteger(Integer value) {
    return value;
  }

  @Override
  public Object convertJson(JsonElement value) {
    // Null JSON stays null.
    return value==null ? null : BookmarkViewerFilter.toBsonValue(value);
  }

  @Override
  public Object convertLong(Long value) {
    return value;
  }

  @Override
  public Object convertDecimal(BigDecimal value) {
    // A BigDecimal outside the range that Decimal128 can hold makes this constructor throw.
    return new Decimal128(value);
  }
}
