package t3.utils.export.csvoptions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Refresh button handler that reloads the owning query panel.
 */
class RefreshListener extends SelectionAdapter
{
    final QueryExportPanel owner;

    RefreshListener(QueryExportPanel owner)
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        owner.refresh();
    }
}
