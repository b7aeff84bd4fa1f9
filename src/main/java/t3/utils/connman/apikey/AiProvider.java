/*
 * Defines the two AI providers the helper supports, each with a fixed model slot, display name,
 * key-management URL, HTML help text and privacy notice. The getters only expose these constants.
 * ApiKeyPanel builds its "<name> API Key:" title from the provider name. It also opens the URL
 * when the matching link in the help text is clicked and shows the notice in an info box.
 */
package t3.utils.connman.apikey;

public enum AiProvider {
    /**
     * The help text's anchor href repeats apiUrl because link listeners launch only when the
     * clicked link text equals that URL, so change both together.
     */
    OPENAI("gpt-4o",
            "OpenAI", "https://platform.openai.com/account/api-keys",
            "To use the AI helper it is necessary to provide an OpenAI API key, " +
                    "which requires a pre-existing account and can be generated at this URL: <a href=\"https://platform.openai.com/account/api-keys\">https://platform.openai.com/account/api-keys</a>",
            "Please note that the following information will be sent via HTTPS to OpenAI’s services on each AI Helper request: " +
                    "collection names, field names, and field types. Your documents and field values will remain local and will NOT be " +
                    "sent to OpenAI or to any third party."
            ),
    /**
     * The model slot holds a display label here rather than a model identifier. ApiKeyPanel widens
     * this provider's notice to span two grid columns.
     */
    AZUREAI( "Azure AI",
            "AzureAI", "https://portal.azure.com",
            "Provide an Azure AI API key, which requires a pre-existing account and can be generated <a href=\"https://portal.azure.com\">here</a>",
            "Please note that the following information will be sent via HTTPS to Azure AI’s services on each AI Helper request: " +
                    "collection names, field names, and field types. Your documents and field values will remain local and will NOT be " +
                    "sent to Azure AI or to any third party."
    );

    private final String model;
    private final String providerName;
    private final String apiUrl;
    private final String apiDocumentationInfo;
    private final String notificationInfo;

    AiProvider(String model, String providerName, String apiUrl, String apiDocumentationInfo, String notificationInfo) {
        this.model = model;
        this.providerName = providerName;
        this.apiUrl = apiUrl;
        this.apiDocumentationInfo = apiDocumentationInfo;
        this.notificationInfo = notificationInfo;
    }

    public String getModel() {
        return model;
    }

    public String getProviderName() {
        return providerName;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public String getApiDocumentationInfo() {
        return apiDocumentationInfo;
    }

    public String getNotificationInfo() {
        return notificationInfo;
    }
}
