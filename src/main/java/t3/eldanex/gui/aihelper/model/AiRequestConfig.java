package t3.eldanex.gui.aihelper.model;

import t3.utils.ai.passwords.EncryptedString;

/**
 * Common AI provider configuration used by AI Helper requests.
 *
 * <p>OpenAI and Azure OpenAI share the small provider surface exposed here: an
 * API key, a model name or deployment, an optional Azure endpoint, and a
 * temperature.</p>
 */
public interface AiRequestConfig {
    /**
     * Return the selected provider's API key.
     *
     * @return the API key required to call the configured AI provider
     */
    EncryptedString getSettings();

    /**
     * Return the selected model name.
     *
     * @return the provider-specific model or deployment name
     */
    String getModelName();

    /**
     * Return the configured endpoint when the provider needs one.
     *
     * @return the custom endpoint, or {@code null} when the provider has a fixed endpoint
     */
    String getEndpoint();

    /**
     * Return whether this configuration targets Azure OpenAI.
     *
     * @return {@code true} for Azure OpenAI, {@code false} for OpenAI
     */
    boolean isAzure();

    /** Return the requested generation temperature. */
    Double getTemperature();
}
