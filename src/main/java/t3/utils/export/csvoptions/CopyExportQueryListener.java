package t3.utils.export.csvoptions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copy button handler; refresh() on the owning query panel copies its query to the clipboard.
 */
class CopyExportQueryListener extends SelectionAdapter
{
    final QueryExportPanel owner;

    CopyExportQueryListener(QueryExportPanel owner)
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        // The event details are ignored; every selection calls the owner's refresh.
        owner.refresh();
    }
}
