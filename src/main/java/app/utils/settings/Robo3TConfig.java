/*
 * Holds a path, a configuration map and an optional properties path, and reads a normalized
 * anonymous id from the map's anonymousID entry.
 */
package app.utils.settings;

import java.nio.file.Path;
import java.util.Map;
import java.util.Objects;

import app.utils.TextUtils2;

public class Robo3TConfig {
  private final Path robo3tPath;
  private final Map configuration;
  private final Path propertiesPath;

  public Robo3TConfig(Path robo3tPath, Map configuration, Path propertiesPath) {
    this.robo3tPath = Objects.requireNonNull(robo3tPath, "Robo3T path cannot be null");
    this.configuration = Objects.requireNonNull(configuration, "Robo3T configuration cannot be null");
    // Unlike the other two, propertiesPath may be null.
    this.propertiesPath = propertiesPath;
  }

  public String getAnonymousId() {
    return normalizeId(configuration.get("anonymousID"));
  }

  /**
   * Trims the value, strips one surrounding pair of braces and maps an empty result to null.
   * Example: " {ab-12} " gives ab-12, and {} gives null.
   */
  static String normalizeId(Object id) {
    String result = TextUtils2.toStringOrEmpty(id).trim();
    if (result.startsWith("{") && result.endsWith("}")) {
      result = result.substring(1, result.length() - 1);
    }
    if (result.isEmpty()) {
      return null;
    }
    return result;
  }

  public Map getConfiguration() {
    return configuration;
  }

  public Path getRobo3tPath() {
    return robo3tPath;
  }

  public Path getPropertiesPath() {
    return propertiesPath;
  }
}
