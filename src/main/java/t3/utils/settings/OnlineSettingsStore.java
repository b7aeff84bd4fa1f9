/*
 * Reads and writes two online settings, update checks and anonymous telemetry, in the
 * "onlineSettings" group. Getters fall back to AppProperties values and store them on first read.
 * Setters store directly and, unlike AiConfigStore, fire no change events.
 */
package t3.utils.settings;

import java.util.function.Function;

import app.utils.settings.AppProperties;

public class OnlineSettingsStore {

    private static final String GROUP_NAME = "onlineSettings";
    private static final String KEY_CHECK_FOR_UPDATES = "checkForUpdates";
    private static final String KEY_SEND_TELEMETRY = "sendAnonymousTelemetryData";

    private final SettingsGroup storage;

    public OnlineSettingsStore() {
        this.storage = new SettingsGroup(GROUP_NAME);
    }

    /**
     * Accepts any SettingsStore, while the no-argument constructor uses the shared default file
     * store.
     */
    public OnlineSettingsStore(final SettingsStore storage) {
        this.storage = new SettingsGroup(storage, GROUP_NAME);
    }

    public boolean isCheckForUpdates() {
        return (Boolean) storage.getOrCompute(KEY_CHECK_FOR_UPDATES, Boolean.class,
                (Function<AppProperties, Boolean>) AppProperties::isCheckForUpdatesCommercial);
    }

    /**
     * Stores without comparing to the old value, so setting the same value again still goes
     * through putObject.
     */
    public void setCheckForUpdates(final boolean checkForUpdates) {
        this.storage.put(KEY_CHECK_FOR_UPDATES, checkForUpdates);
    }

    public boolean isSendAnonymousTelemetryData() {
        return (Boolean) storage.getOrCompute(KEY_SEND_TELEMETRY, Boolean.class,
                (Function<AppProperties, Boolean>) AppProperties::isSendAnonymousTelemetryData);
    }

    public void setSendAnonymousTelemetryData(final boolean sendTelemetryData) {
        this.storage.put(KEY_SEND_TELEMETRY, sendTelemetryData);
    }

    /* The same settings under the names the preference pages use. */

}
