package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionListener extends SelectionAdapter
{
    final CollectionQueryTab target;

    RefreshSelectionListener(CollectionQueryTab target)
    {
        this.target = target;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        // Any selection refreshes the target query tab; the event details are not used.
        target.refresh();
    }
}
