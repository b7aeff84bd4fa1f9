package app.docs.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selecting the control makes the owning view reconnect.
 */
class ReconnectSelectionListener extends SelectionAdapter
{
    final ExportView owner;

    ReconnectSelectionListener(ExportView owner)
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        // Only a plain selection reconnects; default selection keeps the adapter's empty handler.
        this.owner.reconnect();
    }
}
