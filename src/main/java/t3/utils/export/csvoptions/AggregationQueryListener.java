/*
 * Toolbar selection handler that, once the aggregation-query export feature check passes, reads
 * the clipboard text and hands it to the owning page as a query for the export unit's connection.
 */
package t3.utils.export.csvoptions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.export.ClipboardContentSource;

class AggregationQueryListener extends SelectionAdapter
{
    final QueryEditorToolbarPage owner;

    AggregationQueryListener(QueryEditorToolbarPage owner)
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        // A failed feature check returns before the clipboard is read, so nothing is loaded into
        // the page.
        if (!AppInfo.checkFeature(owner.getShell(), AppFeature.EXPORT_AGGREGATION_QUERY))
        {
            return;
        }

        String clipboardText = ClipboardContentSource.fromShell().getClipboardText();
        owner.loadQuery(owner.exportUnit.getConnectionId(), clipboardText);
    }
}
