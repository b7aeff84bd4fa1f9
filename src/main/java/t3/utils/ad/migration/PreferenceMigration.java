/*
 * Resets listed preferences to the defaults of a freshly constructed AppProperties and leaves
 * every other key as it was.
 */
package t3.utils.ad.migration;

import java.util.List;
import java.util.Map;

import app.utils.settings.AppProperties;
import app.utils.settings.PreferenceKeys;

public class PreferenceMigration {
    /**
     * Resets every listed preference to its default value.
     *
     * @param appProperties the properties to reset
     */
    public static void resetPreferences(final AppProperties appProperties) {
        final Map map = appProperties.toMap();
        final List preferencesList = PreferenceKeys.getPreferencesList();
        final Map defaultMap = new AppProperties().toMap();
        for (final String preference : ((List<String>) preferencesList)) {
            // replace changes only keys already in the map, so a listed preference missing from
            // the saved properties stays missing. A listed key with no default becomes null.
            map.replace(preference, defaultMap.get(preference));
        }
        // The edited values reach appProperties only through this call.
        appProperties.fillFromMap(map);
    }
}
