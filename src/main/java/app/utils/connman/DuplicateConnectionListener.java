/*
 * Forwards a selection on its widget to the owning dialog's onDuplicate handler.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DuplicateConnectionListener extends SelectionAdapter
{
    final ConnectionManagerDialogBase owner ;

    DuplicateConnectionListener(ConnectionManagerDialogBase owner )
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent )
    {
        this.owner.onDuplicate();
    }
}
