package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Disables the owner's text field when the control is selected.
 */
class DisableButtonListener extends SelectionAdapter
{
    final ConnectionDialog owner;

    DisableButtonListener(ConnectionDialog owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        // Only disables the field; nothing in this listener re-enables it.
        owner.pageSizeText.setEnabled(false);
    }
}
