/*
 * Lists which operations keep history always enabled. Values can be built from a case-insensitive
 * name or from a pair of update/delete flags, and toString returns the constant name, so its
 * output parses back through fromString.
 */
package app.utils.connman;

public enum HistoryAlwaysEnabledSetting {
    ALWAYS_ENABLED_FOR_DELETION,
    ALWAYS_ENABLED_FOR_UPDATE,
    ALWAYS_ENABLED_FOR_UPDATE_AND_DELETION,
    NONE;

    public static HistoryAlwaysEnabledSetting fromString(String str) {
        for (HistoryAlwaysEnabledSetting setting : values()) {
            // Matching ignores case, so "none" matches NONE. A null or unknown string matches no
            // constant and ends in the exception below.
            if (setting.name().equalsIgnoreCase(str)) {
                return setting;
            }
        }

        throw new RuntimeException("Not recognized HistorySettingAlwaysEnabledExtension setting: " + str);
    }

    public static HistoryAlwaysEnabledSetting fromBooleans(boolean update, boolean delete) {
        // Example: with update=true and delete=false, the first two branches fail and the result
        // is ALWAYS_ENABLED_FOR_UPDATE.
        if (update && delete) {
            return HistoryAlwaysEnabledSetting.ALWAYS_ENABLED_FOR_UPDATE_AND_DELETION;
        } else if (delete) {
            return HistoryAlwaysEnabledSetting.ALWAYS_ENABLED_FOR_DELETION;
        } else if (update) {
            return HistoryAlwaysEnabledSetting.ALWAYS_ENABLED_FOR_UPDATE;
        } else {
            return HistoryAlwaysEnabledSetting.NONE;
        }
    }

    public String toString() {
        return this.name();
    }
}
