/*
 * Fixed text for the AI settings, covering both providers. Each provider has a key notice, which
 * embeds its key page address as an HTML anchor, and a data notice, which lists what is sent with
 * each request. Interface fields are implicitly public static final, so the notices are built from
 * the URL constants at compile time.
 */
package t3.eldanex.gui.aihelper;

/**
 * Provider links and notices for the AI settings: OpenAI and Azure key page
 * URLs, key notices and data notices.
 */
public interface ProviderHints {

    String OPENAI_KEY_URL = "https://platform.openai.com/account/api-keys";
    /**
     * The URL serves as both the href and the visible link text, so changing OPENAI_KEY_URL
     * updates both.
     */
    String OPENAI_KEY_NOTICE =
            "To use the AI helper it is necessary to provide an OpenAI API key, which requires a "
                    + "pre-existing account and can be generated at this URL: "
                    + "<a href=\"" + OPENAI_KEY_URL + "\">" + OPENAI_KEY_URL + "</a>";
    String OPENAI_DATA_NOTICE =
            "Please note that the following information will be sent via HTTPS to OpenAI\u2019s "
                    + "services on each AI Helper request: collection names, field names, and field "
                    + "types. Your documents and field values will remain local and will NOT be sent to "
                    + "OpenAI or to any third party.";

    String AZURE_PORTAL_URL = "https://portal.azure.com";
    /**
     * Unlike the OpenAI notice, the visible link text here is a fixed word rather than the URL.
     */
    String AZURE_KEY_NOTICE =
            "Provide an Azure AI API key, which requires a pre-existing account and can be "
                    + "generated <a href=\"" + AZURE_PORTAL_URL + "\">here</a>";
    String AZURE_DATA_NOTICE =
            "Please note that the following information will be sent via HTTPS to Azure AI\u2019s "
                    + "services on each AI Helper request: collection names, field names, and field "
                    + "types. Your documents and field values will remain local and will NOT be sent to "
                    + "Azure AI or to any third party.";
}
