/*
 * Lists the drop choices with their display text. toString returns that text, and fromDescription
 * maps it back by exact match, giving null for null, empty or unknown text.
 */
package app.utils.sqlexport.mongomappings;

import com.google.common.base.Strings;

public enum DropMode {
  NO_DROP("Do not drop"),
  DROP("Drop"),
  DROP_CASCADE("Drop and Cascade");

  private final String description;

  private DropMode(String description) {
    this.description = description;
  }

  public String getDescription() {
    return this.description;
  }

  public static DropMode fromDescription(String description) {
    if (!Strings.isNullOrEmpty(description)) {
      for (DropMode dropMode : values()) {
        if (dropMode.description.equals(description)) {
          return dropMode;
        }
      }
    }
    return null;
  }

  @Override
  public String toString() {
    return this.description;
  }
}
