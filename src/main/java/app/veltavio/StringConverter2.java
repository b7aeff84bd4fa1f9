/*
 * Renders each value type as text for a string target. Strings, bytes and dates turn null into an
 * empty string, and the other types go through TextUtils2.
 */
package app.veltavio;

import com.google.common.base.Strings;
import com.google.common.io.BaseEncoding;
import com.google.gson.JsonElement;

import java.math.BigDecimal;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import app.utils.TextUtils2;

class StringConverter2 extends ValueConverter {
  @Override
  public Object convertString(String value) {
    // Null gives an empty string, and any other string is returned as it is.
    return Strings.nullToEmpty(value);
  }

  @Override
  public Object convertBoolean(Boolean value) {
    return TextUtils2.toStringOrEmpty(value);
  }

  @Override
  public Object convertBytes(byte[] value) {
    // Bytes become standard padded Base64, so three bytes give four characters.
    return value == null ? "" : BaseEncoding.base64().encode(value);
  }

  @Override
  public Object convertDate(Date date) {
    // Dates are formatted in UTC to the second, so a Date at the epoch gives "1970-01-01
    // 00:00:00".
    return date == null ? "" : DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC).format(date.toInstant());
  }

  @Override
  public Object convertDouble(Double value) {
    return TextUtils2.toStringOrEmpty(value);
  }

  @Override
  public Object convertInteger(Integer value) {
    return TextUtils2.toStringOrEmpty(value);
  }

  @Override
  public Object convertJson(JsonElement value) {
    return TextUtils2.toStringOrEmpty(value);
  }

  @Override
  public Object convertLong(Long value) {
    return TextUtils2.toStringOrEmpty(value);
  }

  @Override
  public Object convertDecimal(BigDecimal value) {
    return TextUtils2.toStringOrEmpty(value);
  }
}
