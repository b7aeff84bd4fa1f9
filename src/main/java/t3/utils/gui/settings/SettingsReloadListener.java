package t3.utils.gui.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.settings.AppProperties;

/**
 * Reloads the panel from a copy of the current properties. The panel works on that copy rather
 * than on the shared instance.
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
        owner.readSettings(appProperties);
        owner.applySettings(appProperties);
    }
}
