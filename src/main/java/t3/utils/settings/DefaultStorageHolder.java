/*
 * Holds the default JSON file store, which is built on first access to this class.
 */
package t3.utils.settings;

import app.utils.AppPaths;

final class DefaultStorageHolder {

    private DefaultStorageHolder() {
    }

    final static SettingsStore defaultStorage = new FileJsonStorage(AppPaths.getAppFile("properties.json"));
}
