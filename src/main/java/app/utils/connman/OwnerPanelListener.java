/*
 * Calls finish2 on the owning progress bar panel whenever its widget is selected.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OwnerPanelListener extends SelectionAdapter
{
    final ProgressBarPanel owner ;

    OwnerPanelListener(ProgressBarPanel owner )
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent )
    {
        this.owner.finish2();
    }
}
