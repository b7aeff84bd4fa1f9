package app.docs.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selecting the control makes the owning view reconnect.
 */
class RefreshSelectionListener extends SelectionAdapter
{
    final ExportView owner;

    RefreshSelectionListener(ExportView owner)
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        this.owner.reconnect();
    }
}
