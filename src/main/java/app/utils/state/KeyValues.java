/*
 * Small map built from alternating String keys and values, read and extended by key.
 */
package app.utils.state;

import java.util.HashMap;
import java.util.Map;

public final class KeyValues {
  private Map values = new HashMap();

  /**
   * An odd argument count or a non-String key throws IllegalArgumentException; a repeated key
   * keeps its last value, e.g. ("a", 1, "a", 2) stores a=2.
   */
  public KeyValues(Object... keysValues) {
    if (keysValues.length % 2 == 1) {
      throw new IllegalArgumentException("requires String, Object pairs");
    }

    for (int i = 0; i < keysValues.length; i += 2) {
      if (!(keysValues[i] instanceof String)) {
        throw new IllegalArgumentException("not a String: " + keysValues[i]);
      }

      values.put(keysValues[i], keysValues[i+1]);
    }
  }

  public Object get(String key) {
    return values.get(key);
  }

  public void put(String key, Object value) {
    values.put(key, value);
  }

}
