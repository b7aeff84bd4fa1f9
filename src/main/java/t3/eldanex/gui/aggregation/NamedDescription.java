/*
 * Immutable pairing of a name with a description, exposed through getters.
 */
package t3.eldanex.gui.aggregation;

public class NamedDescription {
  private String name;
  private String description;

  NamedDescription(String description) {
    // Without a name, the name comes from SourceKind.DEFAULT's toString, not from defaultName.
    this(SourceKind.DEFAULT.toString(), description);
  }

  NamedDescription(String name, String description) {
    this.name = name;
    this.description = description;
  }

  public String getName() {
    return name;
  }

  static String defaultName() {
    return "default";
  }

  public String getDescription() {
    return description;
  }

}
