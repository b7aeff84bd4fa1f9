package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Refreshes the query tab given at construction whenever the widget is selected.
 */
class QueryCodeProvider extends SelectionAdapter
{
    /**
     * Must not be null, since widgetSelected calls it without a check.
     */
    final CollectionQueryTab target;

    QueryCodeProvider(CollectionQueryTab target)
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
