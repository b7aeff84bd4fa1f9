package t3.utils.settings;

import com.google.gson.JsonObject;

/**
 * In-memory settings store that keeps each settings section as a JsonObject under its own key.
 */

public class JsonSettingsStore implements SettingsStore {

    /**
     * Package-private, so classes in the same package can read or replace the whole tree directly.
     */
    JsonObject json;

    /**
     * Creates an empty store.
     */
    public JsonSettingsStore() {
        json = new JsonObject();
    }

    /**
     * Returns the object stored under the given key
     *
     * @param key
     *            The key of the settings section
     * @return the stored object, or an empty object if the key is null, empty or not present
     */
    @Override
    public JsonObject getObject(String key) {
        if (key != null && !key.isEmpty()) {
       if (json.get(key) == null) //If the key does not exist, return an empty object
            {
                return new JsonObject();
            }else {
                // Throws IllegalStateException if the stored element is not a JSON object.
                return json.get(key).getAsJsonObject();
            }
        } else {
            return new JsonObject();
        }
    }

    /**
     * Stores an object under the given key
     *
     * @param name
     *            Key under which the value is stored
     * @param value
     *            the object to store
     */
    @Override
    public void putObject(String name, JsonObject value) {
        put(name, value);
    }

    public void put(String name, JsonObject value) {
        // Replaces any object already stored under the same name. The object is stored by
        // reference, so later changes to it show up in the store.
        json.add(name, value);
    }
}
