package t3.utils.settings;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonObject;

import app.utils.settings.AppProperties;

/**
 * Reads and replaces one named group of JSON settings as a whole.
 */
public interface SettingsStore {
    JsonObject getObject(String group);

    void putObject(String group, JsonObject object);

    /**
     * Settings that "reset all preferences" keeps: identity, licence and agreement records,
     * what the user has already been shown, and layout state that is not a preference.
     */
    Set<String> KEPT_ON_RESET = new HashSet<>(Arrays.asList(
            "PropertiesFileVersion", "acceptedEulaVersions", "EncodingLUUID", "AnonymousID",
            "hasImportedExternalConnections", "firstInstalledAppVersion", "dismissedNotifications",
            "userFirstName", "userLastName", "userEmail", "trialsForVersions", "isLicenseTampered",
            "whatsNewHighestVersionShown", "versionFeaturesShown", "keyStore",
            "mongoConnectionManagerColumnWidths", "sqlConnectionManagerColumnWidths",
            "connectionManagerSortColumn", "connectionManagerSortDirection", "wordWrapStates",
            "lastOpenedFilePath", "uncheckedImportSources"));

    /**
     * Puts every preference of the given settings back to its default value (the records listed
     * in {@link #KEPT_ON_RESET} stay) and saves them.
     *
     * @return false when the settings could not be saved
     */
    @SuppressWarnings("unchecked")
    static boolean resetAll(AppProperties properties) {
        Map<Object, Object> current = properties.toMap();
        Map<Object, Object> values = new LinkedHashMap<>(new AppProperties(false).toMap());
        for (String key : KEPT_ON_RESET) {
            if (current.containsKey(key)) {
                values.put(key, current.get(key));
            }
        }
        properties.fillFromMap(values);
        return properties.saveProperties();
    }
}
