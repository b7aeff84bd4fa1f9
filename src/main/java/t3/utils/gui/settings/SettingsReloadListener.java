package t3.utils.gui.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.settings.AppProperties;

/**
 * Shows the connectivity failure details for a copy of the current properties holding the
 * panel's settings, so the shared instance is left alone.
 */
class SettingsReloadListener extends SelectionAdapter
{
    final ActionPanel owner;

    SettingsReloadListener(ActionPanel owner)
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        AppProperties appProperties = AppProperties.getInstance().copy();
        owner.saveSettings(appProperties);
        owner.showErrorDetails(appProperties);
    }
}
