/*
 * Preference section that hosts an AiHelperSettings form and copies its values into both
 * AppProperties and AiConfigStore. createContent builds the container and the form. onShow pushes
 * the enabled flag, model, temperature, OpenAI key and Azure key, endpoint and deployment into
 * both stores, so the two stay in step. refresh does nothing, so resetToDefaults leaves the form
 * untouched, while reloadConnections refreshes and re-lays out the form.
 */
package t3.utils.gui.settings;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.connman.apikey.ApiKeyConfig;
import t3.utils.connman.apikey.AiHelperSettings;
import t3.utils.connman.apikey.EncryptedKeyConfig;
import t3.utils.gui.proxy.PreferenceSection;
import app.utils.settings.AppProperties;
import t3.utils.settings.AiConfigStore;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

public class ConnectionManagerPanel extends PreferenceSection {
    /**
     * Created in createContent; onShow and reloadConnections dereference it, so they must run
     * after the content is built.
     */
    private AiHelperSettings connectionPanel;

    public ConnectionManagerPanel(Composite parent) {
        super(parent);
    }

    @Override
    protected void createContent(Composite parent) {
        content = new Composite(parent, SWT.NONE);
        content.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(25, 0).spacing(-1, 10).build());
        content.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

        connectionPanel = new AiHelperSettings(content, this);
    }

    @Override
    public void onShow() {
        // Every setting is read from the form and written to AppProperties, then to AiConfigStore,
        // so both hold the same values after onShow.
        AppProperties.getInstance().setAiHelperEnabled(connectionPanel.isAiEnabled());
        AiConfigStore configStore = AiConfigStore.getInstance();
        configStore.setAiHelperEnabled(connectionPanel.isAiEnabled());

        AppProperties.getInstance().setAiHelperModel(connectionPanel.getModel());
        configStore.setAiHelperModel(connectionPanel.getModel());

        AppProperties.getInstance().setAiHelperTemperature(connectionPanel.getTemperature());
        configStore.setAiHelperTemperature(connectionPanel.getTemperature());

        // The OpenAI key goes into a new EncryptedKeyConfig that carries only the password; the
        // same instance is handed to both stores.
        EncryptedKeyConfig encryptedKeyConfig = new EncryptedKeyConfig();
        encryptedKeyConfig.setPassword(connectionPanel.getOpenAiKey());
        AppProperties.getInstance().setOpenAiSettings(encryptedKeyConfig);
        configStore.setOpenAiSettings(encryptedKeyConfig);

        // Azure settings need key, endpoint and deployment together, so they are bundled into one
        // new ApiKeyConfig that is shared by both stores.
        ApiKeyConfig apiKeyConfig = new ApiKeyConfig();
        apiKeyConfig.setPassword(connectionPanel.getAzureKey());
        apiKeyConfig.setEndpoint(connectionPanel.getEndpoint());
        apiKeyConfig.setDeployment(connectionPanel.getDeployment());
        AppProperties.getInstance().setAzureAiSettings(apiKeyConfig);
        configStore.setAzureAiSettings(apiKeyConfig);
    }

    public void reloadConnections() {
        connectionPanel.refresh();
        // layout(true, true) re-lays out every descendant, so refreshed controls whose size
        // changed are placed again.
        connectionPanel.layout(true, true);
    }

    @Override
    protected void refresh() {
    }

    @Override
    public void resetToDefaults() {
        refresh();
    }
}
