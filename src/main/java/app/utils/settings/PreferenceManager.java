/*
 * Holds one application-wide KeyValueStore that is loaded from a home-directory properties file at
 * class initialization and saved by a low-priority shutdown hook. Both getters return that same
 * instance.
 */
package app.utils.settings;

import app.utils.AppInfo;
import app.utils.AppPaths;

public class PreferenceManager {

  private static final KeyValueStore defaultStore = KeyValueStore
      .ofFile(AppPaths.getHomeAppFile("default_store.properties").toFile());

  static {
    AppInfo.addLowPriorityShutdownHook(defaultStore::save);
  }

  public static KeyValueStore getDefault() {
    return defaultStore;
  }

  public static KeyValueStore getInstance() {
    return defaultStore;
  }
}
