/*
 * Reads and writes one AppProperties instance through PropertiesFileIO at that instance's own file
 * path. loadProperties fills the instance and writes it back when filling fails or the instance
 * asks for a save. Only when the overall result is a success does it tell bookmarks and history
 * that loading finished. saveProperties first reads the file as it stands into a separate
 * AppProperties, so listeners can be given the differences SettingsDiff finds between the old file
 * and the new values.
 */
package app.utils.settings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.pmw.tinylog.Logger;

public class AppPropertiesManager {

    private final AppProperties properties;

    public AppPropertiesManager(AppProperties properties) {
        this.properties = properties;
    }

    /**
     * Tries to load the app properties.
     *
     * @return the loaded properties, or <code>null</code> if loading failed.
     */
    public static AppProperties loadAppProperties() {
        AppProperties settings = new AppProperties(false);
        try {
            // Null comes back both when fillFromMap reports false and when any exception occurs;
            // an exception is logged first.
            if (!settings.fillFromMap(PropertiesFileIO.load(settings.getFilePath())))
                return null;
        } catch (Exception ex) {
            Logger.error(ex);
            return null;
        }
        return settings;
    }

    public boolean loadProperties() {
        if (properties.getFilePath() == null) {
            Logger.error("Unable to load app properties. Failed to create path.");
            return false;
        }

        boolean success = false;
        // Stays true if loading aborts before a result is known
        boolean saveNeeded = true;
        try {
            Map loadedProperties = PropertiesFileIO.load(this.properties.getFilePath());
            success = this.properties.fillFromMap(loadedProperties);
            saveNeeded = !success;
        } catch (Exception ex) {
            Logger.info(ex, "Unable to load app properties.");
            saveNeeded = !success;
        } finally {
            if (false == success || properties.isNeedsSave()) {
                Logger.debug("Saving properties");
                success = this.saveProperties();
            }

            // This runs after any save, so a failed fill leaves needsSave true even though
            // saveProperties has just cleared it. When a save ran, success holds the save's
            // result: for example, a good fill followed by a failed save returns false.
            properties.setNeedsSave(saveNeeded);
        }

        if (!success)
            return false;
        properties.getBookmarks().onPropertiesLoaded();
        properties.getHistory().onPropertiesLoaded();
        return true;
    }

    // -------------------------------------------------------

    public boolean saveProperties() {
        if (!properties.isPersistent())
            return false;

        if (properties.getFilePath() == null) {
            Logger.error("Unable to save app properties. Failed to create path.");
            return false;
        }

        try {
            // The file is read before it is overwritten so that the diff has the old values. A
            // null here skips notifying listeners but does not stop the save.
            AppProperties preSaveProperties = loadAppProperties();
            PropertiesFileIO.save(this.properties, properties.getFilePath());
            properties.setNeedsSave(false);
            if (preSaveProperties != null && !properties.getListeners().isEmpty()) {
                List settingsChanges = SettingsDiff.compareSettings(preSaveProperties, properties);
                // Listeners are called over a copy of the list, and an exception from one is
                // logged without stopping the others or failing the save.
                List<SettingsSavedListener> listeners = new ArrayList<>(properties.getListeners());
                for (SettingsSavedListener listener : listeners) {
                    try {
                        listener.onPropertiesSaved(settingsChanges);
                    } catch (Exception ex) {
                        Logger.error("Exception during execution of saveListener");
                        Logger.error(ex);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(e, "Unable to save app properties.");
            return false;
        }
        return true;
    }
}
