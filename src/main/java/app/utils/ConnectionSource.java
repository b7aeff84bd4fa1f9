/*
 * Abstract source of named attributes that also reports a path, names, keys and group membership;
 * getAs casts what get returns to the requested class.
 */
package app.utils;

import java.nio.file.Path;
import java.util.Set;

public interface ConnectionSource {
  boolean contains(String group);
  Set getNames();
  Path getPath();
  Object get(String attribute);
  default Object getAs(String attribute, Class type) {
    return type.cast(get(attribute));
  }
  Object put3(String name, Object value);
  Set getKeys();
}
