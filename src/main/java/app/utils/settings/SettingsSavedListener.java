package app.utils.settings;

import java.util.List;

/**
 * Called after the settings have been saved, with the keys of the settings that changed.
 */
@FunctionalInterface
public interface SettingsSavedListener {

    /**
     * Settings that changed are referenced by their key.
     *
     * @param keys the keys of the changed settings
     */
    void onPropertiesSaved(List keys);
}
