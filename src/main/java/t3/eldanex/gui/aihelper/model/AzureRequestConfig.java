/*
 * Azure AI request settings. The constructor reads the key, deployment, endpoint and helper
 * temperature from AiConfigStore once and holds them in final fields. If the store's settings are
 * reassigned afterwards, an existing instance keeps what it read.
 */
package t3.eldanex.gui.aihelper.model;

import t3.utils.ai.passwords.EncryptedString;
import t3.utils.settings.AiConfigStore;

/**
 * Azure OpenAI-specific {@link AiRequestConfig} that also exposes the endpoint.
 */
public class AzureRequestConfig implements AiRequestConfig {
    private final EncryptedString settings;
    private final String modelName;
    private final String endpoint;
    private final Double temperature;

    public AzureRequestConfig(AiConfigStore aiSettings) {
        this.settings = aiSettings.getAzureAiSettings().getEncryptedKey();
        // The Azure deployment name fills modelName, so getModelName returns the deployment for
        // this provider.
        this.modelName = aiSettings.getAzureAiSettings().getDeployment();
        this.endpoint = aiSettings.getAzureAiSettings().getEndpoint();
        this.temperature = aiSettings.getGenerationSettings().getAiHelperTemperature().getTemperature();
    }

    @Override public EncryptedString getSettings() {
        return settings;
    }
    @Override public String getModelName() {
        return modelName;
    }
    @Override public String getEndpoint() {
        return endpoint;
    }
    /**
     * Constant true; the interface ties this flag to Azure OpenAI, the one implementation with a
     * non-null endpoint.
     */
    @Override public boolean isAzure() {
        return true;
    }
    @Override public Double getTemperature() {
        return temperature;
    }
}
