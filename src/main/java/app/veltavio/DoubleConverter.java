/*
 * Converts values for a double target: numeric types widen to double and strings parse as doubles.
 * Dates give a long and booleans give an int.
 */
package app.veltavio;

import com.google.common.base.Strings;

import java.math.BigDecimal;
import java.util.Date;

class DoubleConverter extends ValueConverter {
  @Override
  public Object convertDate(Date value) {
    // A date gives its epoch milliseconds as a long, and null gives 0L.
    return value != null ? value.getTime() : 0L;
  }

  @Override
  public Object convertInteger(Integer value) {
    return value.doubleValue();
  }

  @Override
  public Object convertLong(Long value) {
    return value.doubleValue();
  }

  @Override
  public Object convertBoolean(Boolean value) {
    // True gives 1, while false or null gives 0, as an Integer.
    return value != null && value ? 1 : 0;
  }

  @Override
  public Object convertDouble(Double value) {
    return value;
  }

  @Override
  public Object convertString(String value) {
    // Null or empty text gives the Integer 0. "2.5" gives 2.5, while "abc" fails to parse and goes
    // to the base conversion.
    if (Strings.isNullOrEmpty(value))
      return 0;
    try {
      return Double.parseDouble(value);
    }
    catch (Exception err) {
      return super.convertString(value);
    }
  }

  @Override
  public Object convertDecimal(BigDecimal value) {
    return value.doubleValue();
  }
}
