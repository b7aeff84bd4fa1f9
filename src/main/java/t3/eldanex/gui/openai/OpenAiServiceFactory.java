/*
 * Chooses the request configuration from the provider set in the application properties: OPENAI
 * gives an OpenAiRequestConfig, and any other value gives an AzureRequestConfig, both backed by
 * the shared AiConfigStore instance.
 */
package t3.eldanex.gui.openai;

import t3.eldanex.gui.aihelper.model.AiRequestConfig;
import t3.eldanex.gui.aihelper.model.AzureRequestConfig;
import t3.eldanex.gui.aihelper.model.OpenAiRequestConfig;
import t3.utils.connman.apikey.AiProvider;
import app.utils.settings.AppProperties;
import t3.utils.settings.AiConfigStore;

public class OpenAiServiceFactory {
    public static AiRequestConfig create(AppProperties props) {
        AiProvider token = props.getAiHelperModel();
        // The provider must not be null, because equals is called on it.
        if (token.equals(AiProvider.OPENAI)) {
            return new OpenAiRequestConfig(AiConfigStore.getInstance());
        } else  { // Azure
            return new AzureRequestConfig(AiConfigStore.getInstance());
        }
    }
}
