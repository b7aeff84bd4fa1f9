/*
 * Converts values for an integer target: longs, doubles and decimals are narrowed with intValue,
 * strings parse as int, and booleans map to 1 or 0.
 */
package app.veltavio;

import com.google.common.base.Strings;

import java.math.BigDecimal;
import java.util.Date;

class IntegerConverter extends ValueConverter {
  @Override
  public Object convertDate(Date value) {
    // A date gives its epoch milliseconds as a long, not an int; null gives the Integer 0.
    return value != null ? value.getTime() : 0;
  }

  @Override
  public Object convertInteger(Integer value) {
    return value;
  }

  @Override
  public Object convertLong(Long value) {
    // Longs outside the int range keep only their low 32 bits.
    return value.intValue();
  }

  @Override
  public Object convertBoolean(Boolean value) {
    return value != null && value ? 1 : 0;
  }

  @Override
  public Object convertDouble(Double value) {
    // intValue drops the fraction, so 2.9 gives 2.
    return value.intValue();
  }

  @Override
  public Object convertString(String value) {
    // Null or empty text gives 0. "12" gives 12, while "1.5" fails Integer.parseInt and goes to
    // the base conversion.
    if (Strings.isNullOrEmpty(value))
      return 0;
    try {
      return Integer.parseInt(value);
    }
    catch (Exception err) {
      return super.convertString(value);
    }
  }

  @Override
  public Object convertDecimal(BigDecimal value) {
    return value.intValue();
  }
}
