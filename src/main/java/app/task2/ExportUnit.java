package app.task2;

import java.util.Map;

import t3.utils.export.importunit.ComparisonSetUnit;

/**
 * Information representing a specific export job.
 *
 */
public abstract class ExportUnit {

  /** Serialization */
  public abstract Map toMap();

  public abstract String getDescription();

  /** Deserialization */
  public static ExportUnit create(String type, Map props) {

    // for instances where the type is not explicitly provided
    if (type == null) {
      // Falls back to the "type" entry of the map; with neither available there is nothing to
      // dispatch on, so it throws.
      type = (String) props.get("type");
      if (type == null) {
        throw new IllegalStateException();
      }
    }

    // "DCSUnit" is the only type recognised; any other type throws with the type as message.
    if (type.equals("DCSUnit")) {
      return ComparisonSetUnit.fromMap(props);
    }

    throw new IllegalStateException(type);
  }

  /** Creates a fully independent copy */
  public ExportUnit copy() {
    // Round-trips through toMap, so the copy holds only what serialization keeps and relies on
    // toMap storing "type".
    return ExportUnit.create(null, toMap());
  }

}
