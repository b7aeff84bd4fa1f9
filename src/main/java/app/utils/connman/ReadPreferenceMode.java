/*
 * Read preference options, each with a display name used by toString and a form for connection
 * URIs; parsing accepts either form.
 */
package app.utils.connman;

public enum ReadPreferenceMode {
  PRIMARY("Primary"),
  PRIMARY_PREFERRED("Primary Preferred", "primaryPreferred"),
  SECONDARY("Secondary"),
  SECONDARY_PREFERRED("Secondary Preferred", "secondaryPreferred"),
  NEAREST("Nearest");

  public static final ReadPreferenceMode DEFAULT = PRIMARY;
  private final String name;
  private final String uriString;

  ReadPreferenceMode(String name, String uriString) {
    this.name = name;
    this.uriString = uriString;
  }

  ReadPreferenceMode(String name) {
    // Entries with a single name derive the URI form by lowercasing it, so "Nearest" gives
    // "nearest".
    this(name, name.toLowerCase());
  }

  /**
   * Matches either form, ignoring case; null or unknown text falls back to PRIMARY.
   */
  public static ReadPreferenceMode fromString(String string) {
    for (ReadPreferenceMode preferenceMode : values()) {
      if (preferenceMode.name.equalsIgnoreCase(string)
          || preferenceMode.uriString.equalsIgnoreCase(string)) {
        return preferenceMode;
      }
    }
    return DEFAULT;
  }

  public String toUriString() {
    return uriString;
  }

  @Override
  public String toString() {
    return name;
  }
}
