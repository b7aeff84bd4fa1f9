/*
 * Lists the field selection modes; fromString matches constant names exactly and falls back to
 * ALL_FIELDS for any other text, including null.
 */
package app.compare;

public enum FieldSelection
{
  ALL_FIELDS,
  SPECIFIC_FIELDS,
  IGNORE_FIELDS;

  public static FieldSelection fromString(String s) {
    if (ALL_FIELDS.toString().equals(s))
      return ALL_FIELDS;
    if (SPECIFIC_FIELDS.toString().equals(s))
      return SPECIFIC_FIELDS;
    if (IGNORE_FIELDS.toString().equals(s)) {
      return IGNORE_FIELDS;
    }
    return ALL_FIELDS;
  }
}
