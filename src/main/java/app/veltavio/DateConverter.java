/*
 * Turns integer and long values into Dates, reading them as milliseconds since the epoch.
 */
package app.veltavio;

import java.util.Date;

class DateConverter extends ValueConverter {
  @Override
  public Object convertDate(Date value) {
    return value;
  }

  @Override
  public Object convertInteger(Integer value) {
    // An Integer of 1000 gives a Date one second after the epoch.
    return convertDate(new Date(value));
  }

  @Override
  public Object convertLong(Long value) {
    return convertDate(new Date((value)));
  }

  @Override
  public Object convertString(String value) {
    return super.convertString(value);
  }
}
