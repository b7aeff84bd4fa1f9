/*
 * Two locale choices whose display strings double as their stored form. fromString maps any text
 * other than the current-locale label back to ISO.
 */
package app.utils.settings;

public enum LocaleOption {

  CURRENT_LOCALE, ISO;

  public String toString() {
    if (equals(CURRENT_LOCALE)) {
      return "current locale";
    } else if (equals(ISO)) {
      return "ISO";
    } else {
      return "";
    }
  }

  public static LocaleOption fromString(String value) {
    if (value.equals(CURRENT_LOCALE.toString())) {
      return CURRENT_LOCALE;
    } else if (value.equals(ISO.toString())) {
      return ISO;
    } else {
      return ISO;
    }
  }
}
