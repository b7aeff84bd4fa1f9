/*
 * Holds the settings for a whole export and moves them between preferences, constructor arguments
 * and a map. The no-argument constructor reads stored values with built-in fallbacks. toMap and
 * fromMap convert to a map for saving jobs. fromMap first loads the preference defaults and then
 * overwrites each field from the map.
 */
package app.utils.export;

import com.google.common.base.Strings;

import java.io.File;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import app.utils.settings.KeyValueStore;
import app.utils.settings.PreferenceManager;

/**
 * Export options, with defaults read from the "ExportTab" preference section
 */
public class ExportOptions {
    private String defaultPath;
    private String defaultFilePlaceholder;
    public String invalidCharReplacement;
    public boolean disableCursorTimeout;
    public boolean incrementalOptionsEnabled;
    public TargetUpdateMode targetUpdateMode;
    public boolean showDataMasking;

    /**
     * The values depend on the current PreferenceManager state when the object is created.
     */
    public ExportOptions() {
        loadDefaults();
    }

    /**
     * Takes every field as given and reads no preferences.
     */
    public ExportOptions(final String defaultPath, final String invalidCharReplacement,
                  final boolean disableCursorTimeout, final String defaultFilePlaceholder,
                  final boolean incrementalOptionsEnabled, final TargetUpdateMode targetUpdateMode,
                  final boolean showDataMasking) {
        this.defaultPath = defaultPath;
        this.invalidCharReplacement = invalidCharReplacement;
        this.disableCursorTimeout = disableCursorTimeout;
        this.defaultFilePlaceholder = defaultFilePlaceholder;
        this.incrementalOptionsEnabled = incrementalOptionsEnabled;
        this.targetUpdateMode = targetUpdateMode;
        this.showDataMasking = showDataMasking;
    }

    public String getInvalidCharReplacement() {
        return invalidCharReplacement;
    }

    public String getDefaultFilePlaceholder() {
        return defaultFilePlaceholder;
    }

    public String getDefaultPath() {
        return defaultPath;
    }

    public void setDefaultPath(String defaultPath) {
        this.defaultPath = defaultPath;
    }

    public void setDefaultFilePlaceholder(String defaultFilePlaceholder) {
        this.defaultFilePlaceholder = defaultFilePlaceholder;
    }

    private void loadDefaults() {
        KeyValueStore optionsStore = PreferenceManager.getInstance().subStore("ExportTab");
        // Falls back to the Documents folder under the user's home directory, such as
        // /home/user/Documents.
        this.defaultPath = optionsStore.getProperty("defaultPath",
                Paths.get(System.getProperty("user.home")) + File.separator + "Documents");
        this.invalidCharReplacement = optionsStore.getProperty("invalidCharReplacement", "_");
        this.disableCursorTimeout = Boolean.parseBoolean(optionsStore.getProperty("disableCursorTimeout", "true"));
        this.defaultFilePlaceholder = optionsStore.getProperty("defaultFilePlaceholder", "");
        // Read from the key showIncrementalExecutionOptions, but toMap writes this field as
        // enablePylo.
        this.incrementalOptionsEnabled = Boolean.parseBoolean(optionsStore.getProperty("showIncrementalExecutionOptions", "true"));
        // Read with get because there is no default string. Null or empty gives ASK_NEXT_TIME, and
        // any other text must match a constant name or valueOf throws IllegalArgumentException.
        String tum = optionsStore.get("targetUpdateMode");
        if (Strings.isNullOrEmpty(tum)) {
            this.targetUpdateMode = TargetUpdateMode.ASK_NEXT_TIME;
        } else {
            this.targetUpdateMode = TargetUpdateMode.valueOf(tum);
        }
        // Read from showDataMaskingIntegration, while the map form uses showDataMasking.
        this.showDataMasking = Boolean.parseBoolean(optionsStore.getProperty("showDataMaskingIntegration", "true"));
    }

    public Map<String, Object> toMap() {
        Map<String, Object> optionMap = new HashMap<>();
        optionMap.put("defaultPath", this.defaultPath);
        optionMap.put("defaultFilePlaceholder", this.defaultFilePlaceholder);
        optionMap.put("invalidCharReplacement", this.invalidCharReplacement);
        optionMap.put("disableCursorTimeout", this.disableCursorTimeout);
        // The map key differs from the field name, and fromMap reads the same key back.
        optionMap.put("enablePylo", this.incrementalOptionsEnabled);
        // Stored as the constant name so fromMap can restore it with valueOf.
        optionMap.put("targetUpdateMode", this.targetUpdateMode.name());
        optionMap.put("showDataMasking", this.showDataMasking);
        return optionMap;
    }

    public static ExportOptions fromMap(Map<String, Object> optionsMap) {
        // Every field is then overwritten from the map, so only entries read with getOrDefault or
        // the containsKey check keep a fallback. A missing defaultPath or invalidCharReplacement
        // becomes null, and a missing disableCursorTimeout throws NullPointerException on
        // unboxing.
        ExportOptions exportOptions = new ExportOptions();
        exportOptions.defaultPath = (String) optionsMap.get("defaultPath");
        exportOptions.defaultFilePlaceholder = (String) optionsMap.getOrDefault("defaultFilePlaceholder", "");
        exportOptions.invalidCharReplacement = (String) optionsMap.get("invalidCharReplacement");
        exportOptions.disableCursorTimeout = (Boolean) optionsMap.get("disableCursorTimeout");
        // Maps saved without this key default to true.
        exportOptions.incrementalOptionsEnabled = (Boolean) optionsMap.getOrDefault("enablePylo", true);
        if (optionsMap.containsKey("targetUpdateMode"))
            exportOptions.targetUpdateMode = TargetUpdateMode.valueOf((String)optionsMap.get("targetUpdateMode"));
        else
            exportOptions.targetUpdateMode = TargetUpdateMode.ASK_NEXT_TIME;
        exportOptions.showDataMasking = (Boolean)optionsMap.getOrDefault("showDataMasking", true);
        return exportOptions;
    }
}
