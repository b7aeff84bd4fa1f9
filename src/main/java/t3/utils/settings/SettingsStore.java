package t3.utils.settings;

import com.google.gson.JsonObject;

/**
 * Reads and replaces one named group of JSON settings as a whole.
 */
public interface SettingsStore {
    JsonObject getObject(String group);

    void putObject(String group, JsonObject object);
}
