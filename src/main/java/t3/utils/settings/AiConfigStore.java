/*
 * Stores AI helper settings in the "aiSettings" group of a SettingsStore and reports each change
 * through PropertyChangeSupport. The process shares one instance: getInstance creates it on the
 * default storage on first use, and initialize swaps in one built on a given store. Each getter
 * returns the stored value or, when none is stored, computes it from AppProperties and stores it.
 * Each setter reads the old value, stores the new one, then fires a change that carries both.
 */
package t3.utils.settings;

import java.beans.PropertyChangeSupport;
import java.util.function.Function;

import t3.utils.connman.apikey.AiProvider;
import t3.utils.connman.apikey.ApiKeyConfig;
import t3.utils.connman.apikey.EncryptedKeyConfig;
import t3.utils.connman.apikey.Temperature;
import app.utils.settings.AppProperties;
import t3.utils.settings.events.SettingsObservable;

public class AiConfigStore implements SettingsObservable {

    static final String GROUP_NAME = "aiSettings";

    /**
     * The only public key, so code outside this package can refer to it.
     */
    public static final String KEY_AI_HELPER_ENABLED = "aiHelperEnabled";

    static final String KEY_AI_HELPER_MODEL = "aiHelperModel";

    static final String KEY_AI_HELPER_TEMPERATURE = "aiHelperTemperature";

    static final String KEY_OPEN_AI_SETTINGS = "openAiSettings";

    static final String KEY_AZURE_AI_SETTINGS = "azureAiSettings";

    private final SettingsGroup storage;

    /**
     * Each instance has its own listener list, so listeners registered before initialize stay with
     * the replaced instance.
     */
    private final PropertyChangeSupport propertyChangeSupport;

    /**
     * Volatile so that the unsynchronized first check in getInstance sees a fully constructed
     * instance.
     */
    private static volatile AiConfigStore instance = null;

    /**
     * Uses the default file store through SettingsGroup's one-argument constructor.
     */
    private AiConfigStore() {
        this.propertyChangeSupport = new PropertyChangeSupport(this);
        this.storage = new SettingsGroup(GROUP_NAME);
    }

    private AiConfigStore(final SettingsStore storage) {
        this.propertyChangeSupport = new PropertyChangeSupport(this);
        this.storage = new SettingsGroup(storage, GROUP_NAME);
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the second
     * check stops two threads from both creating one.
     */
    public static AiConfigStore getInstance() {
        if (instance == null) {
            synchronized (AiConfigStore.class) {
                if (instance == null) {
                    instance = new AiConfigStore();
                }
            }
        }
        return instance;
    }

    /**
     * Replaces any existing instance, even one callers already hold, so it must run before
     * getInstance if the given store is to apply everywhere.
     */
    public static void initialize(final SettingsStore storage) {
        synchronized (AiConfigStore.class) {
            instance = new AiConfigStore(storage);
        }
    }

    @Override
    public PropertyChangeSupport getChangeSupport() {
        return propertyChangeSupport;
    }

    public boolean isAiHelperEnabled() {
        // A first read with nothing stored writes the computed default to storage as a side
        // effect.
        return (Boolean) storage.getOrCompute(KEY_AI_HELPER_ENABLED, Boolean.class,
                (Function<AppProperties, Boolean>) AppProperties::isAiHelperEnabled);
    }

    public void setAiHelperEnabled(final boolean aiHelperEnabled) {
        // Read before put so that the event carries the old value. This read may itself store a
        // default first.
        final boolean currentValue = isAiHelperEnabled();
        storage.put(KEY_AI_HELPER_ENABLED, aiHelperEnabled);
        // Fired after the new value is stored, so a listener that reads the store sees the new
        // value.
        fireChange(KEY_AI_HELPER_ENABLED, currentValue, aiHelperEnabled);
    }

    public AiProvider getAiHelperModel() {
        return (AiProvider) storage.getOrCompute(KEY_AI_HELPER_MODEL, AiProvider.class,
                (Function<AppProperties, AiProvider>) AppProperties::getAiHelperModel);
    }

    public void setAiHelperModel(final AiProvider aiHelperModel) {
        final AiProvider currentValue = getAiHelperModel();
        storage.put(KEY_AI_HELPER_MODEL, aiHelperModel);
        fireChange(KEY_AI_HELPER_MODEL, currentValue, aiHelperModel);
    }

    public Temperature getAiHelperTemperature() {
        return (Temperature) storage.getOrCompute(KEY_AI_HELPER_TEMPERATURE, Temperature.class,
                (Function<AppProperties, Temperature>) AppProperties::getAiHelperTemperature);
    }

    public void setAiHelperTemperature(final Temperature aiHelperTemperature) {
        final Temperature currentValue = getAiHelperTemperature();
        storage.put(KEY_AI_HELPER_TEMPERATURE, aiHelperTemperature);
        fireChange(KEY_AI_HELPER_TEMPERATURE, currentValue, aiHelperTemperature);
    }

    public EncryptedKeyConfig getOpenAiSettings() {
        return (EncryptedKeyConfig) storage.getOrCompute(KEY_OPEN_AI_SETTINGS, EncryptedKeyConfig.class,
                (Function<AppProperties, EncryptedKeyConfig>) AppProperties::getOpenAiSettings);
    }

    public void setOpenAiSettings(final EncryptedKeyConfig openAiSettings) {
        final EncryptedKeyConfig currentValue = getOpenAiSettings();
        storage.put(KEY_OPEN_AI_SETTINGS, openAiSettings);
        fireChange(KEY_OPEN_AI_SETTINGS, currentValue, openAiSettings);
    }

    public ApiKeyConfig getAzureAiSettings() {
        return (ApiKeyConfig) storage.getOrCompute(KEY_AZURE_AI_SETTINGS, ApiKeyConfig.class,
                (Function<AppProperties, ApiKeyConfig>) AppProperties::getAzureAiSettings);
    }

    public void setAzureAiSettings(final ApiKeyConfig azureAiSettings) {
        final ApiKeyConfig currentValue = getAzureAiSettings();
        storage.put(KEY_AZURE_AI_SETTINGS, azureAiSettings);
        fireChange(KEY_AZURE_AI_SETTINGS, currentValue, azureAiSettings);
    }

    /* The same settings under the names the AI helper views use. */

    /** The settings that shape generated answers (the temperature). */
    public AiConfigStore getGenerationSettings() {
        // Returns this same instance, so the temperature getter and setter share storage and
        // events with the rest of the class.
        return this;
    }

}
