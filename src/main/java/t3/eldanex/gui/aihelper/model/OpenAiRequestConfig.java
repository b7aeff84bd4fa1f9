/*
 * OpenAI request settings. The constructor reads the OpenAI key, the selected helper model and the
 * temperature from AiConfigStore once and holds them in final fields.
 */
package t3.eldanex.gui.aihelper.model;

import t3.utils.ai.passwords.EncryptedString;
import t3.utils.settings.AiConfigStore;

/**
 * OpenAI-specific {@link AiRequestConfig}.
 */
public class OpenAiRequestConfig implements AiRequestConfig {
    private final EncryptedString settings;
    private final String modelName;
    private final Double temperature;

    public OpenAiRequestConfig(AiConfigStore aiSettings) {
        this.settings = aiSettings.getOpenAiSettings().getEncryptedKey();
        // The model comes from the selected AiProvider value through getModel, not from the OpenAI
        // key settings.
        this.modelName = aiSettings.getAiHelperModel().getModel();
        this.temperature = aiSettings.getGenerationSettings().getAiHelperTemperature().getTemperature();
    }

    @Override public EncryptedString getSettings() {
        return settings;
    }
    @Override public String getModelName() {
        return modelName;
    }
    /**
     * No endpoint is configured for OpenAI, so this returns null, as the interface allows.
     */
    @Override public String getEndpoint() {
        return null;
    }
    @Override public boolean isAzure() {
        return false;
    }
    @Override public Double getTemperature() {
        return temperature;
    }
}
