/*
 * Gives access to the shared default settings store held by DefaultStorageHolder.
 */
package t3.utils.settings;

public class SettingsStorageFactory {

    public static SettingsStore getDefaultStorage() {
        return DefaultStorageHolder.defaultStorage;
    }
}
