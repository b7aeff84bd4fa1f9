/*
 * Keeps the dialog's shell panel enabled only while the global proxy button is unselected.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShellGlobalSettingsListener extends SelectionAdapter
{
    final ConnectionDialog owner ;

    ShellGlobalSettingsListener(ConnectionDialog owner )
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent )
    {
        // Reads the button state at event time, so the panel follows each toggle.
        this.owner.shellPanel.setEnabled(!this.owner.useGlobalProxyButton.getSelection());
    }

}
