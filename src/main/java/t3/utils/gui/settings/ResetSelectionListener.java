package t3.utils.gui.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Forwards a button selection to the owning panel's updateSsoFields.
 */
class ResetSelectionListener extends SelectionAdapter
{
    final ActionPanel owner;

    ResetSelectionListener(ActionPanel owner)
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        owner.updateSsoFields();
    }
}
