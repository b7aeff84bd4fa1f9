/*
 * Binds one group name to a SettingsStore and reads or writes single settings in it through Gson.
 * Each read or write loads the group object from the store afresh, and put writes the whole group
 * back after changing one member. getOrCompute fills in missing settings from AppProperties and
 * saves them.
 */
package t3.utils.settings;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.function.Function;

import app.utils.settings.AppProperties;

public class SettingsGroup {

    private final String groupName;
    private final SettingsStore jsonStorage;
    private final Gson gson;


    public SettingsGroup(final String groupName) {
        // Uses the shared default file store.
        this(SettingsStorageFactory.getDefaultStorage(), groupName);
    }

    public SettingsGroup(final SettingsStore jsonStorage, final String groupName) {
        this.gson = new Gson();
        this.jsonStorage = jsonStorage;
        this.groupName = groupName;
    }

    /**
     * Returns the stored value converted to settingClass. When it is absent, compute is applied to
     * AppProperties.getInstance() and the result is stored and returned, so later reads see that
     * stored copy even if AppProperties changes.
     */
    public Object getOrCompute(final String settingName, final Class settingClass, final Function compute) {
        Object value = readValue(settingName, settingClass);
        if (value == null) {
            value = compute.apply(AppProperties.getInstance());
            // A null result is stored as JSON null, which reads back as null, so compute runs
            // again on the next read.
            put(settingName, value);
        }
        return value;
    }

    /**
     * Typed form of getOrCompute: the stored value, or the one computed from the application
     * properties (which is then stored).
     */
    @SuppressWarnings("unchecked")
    public <T> T get(final String settingName, final Class<T> settingClass, final Function<AppProperties, T> compute) {
        // not Class.cast: a primitive class such as boolean.class casts nothing
        return (T) getOrCompute(settingName, settingClass, compute);
    }

    public void put(final String settingName, final Object settingValue) {
        // Example: with the group holding {"y":1}, put("x", true) leaves {"y":1,"x":true}, and
        // other groups in the store keep their contents.
        final JsonObject jsonObject = jsonStorage.getObject(groupName);
        final JsonElement value = gson.toJsonTree(settingValue);
        jsonObject.add(settingName, value);
        jsonStorage.putObject(groupName, jsonObject);
    }

    private Object readValue(final String settingName, final Class settingClass) {
        final JsonObject jsonObject = jsonStorage.getObject(groupName);
        // An absent key gives null, which getOrCompute treats as not stored.
        if (jsonObject.has(settingName)) {
            final JsonElement element = jsonObject.get(settingName);
            return gson.fromJson(element, settingClass);
        } else {
            return null;
        }
    }
}
