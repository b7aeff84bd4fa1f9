/*
 * Forwards every selection on a control to the dialog it was built with, so the dialog rebuilds
 * its URI text.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Updates the owning dialog whenever the control is selected.
 */
class CallbackSelectionListener extends SelectionAdapter
{
    final ConnectionUriDialog callback;

    CallbackSelectionListener(ConnectionUriDialog callback)
    {
        super();
        this.callback = callback;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        // The event's own details are ignored; only the dialog callback is used.
        callback.updateUriText();
    }
}
