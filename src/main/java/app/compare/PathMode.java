/*
 * Lists path matching modes, with display labels from toString; fromString parses those labels,
 * not the constant names, so "ABSOLUTE_PATH", unknown text and null all give N_A.
 */
package app.compare;

public enum PathMode
{
  ABSOLUTE_PATH, ANY_OCCURRENCE, N_A;

  public String toString() {
    if (this == ABSOLUTE_PATH)
      return "Absolute Path";
    if (this == ANY_OCCURRENCE)
      return "Any Occurrence";
    if (this == N_A) {
      return "n/a";
    }
    return super.toString();
  }

  public static PathMode fromString(String s) {
    if (ABSOLUTE_PATH.toString().equals(s))
      return ABSOLUTE_PATH;
    if (ANY_OCCURRENCE.toString().equals(s)) {
      return ANY_OCCURRENCE;
    }
    return N_A;
  }
}
