/*
 * Selection handler that, once the find-query export feature check passes against the toolbar's
 * shell, reads the clipboard text and loads it into the owning panel as a query for the find
 * source's connection.
 */
package t3.utils.export.csvoptions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolBar;

import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.export.ClipboardContentSource;

class FindQueryListener extends SelectionAdapter
{
    final ToolBar toolBar;
    final QueryExportPanel owner;

    FindQueryListener(QueryExportPanel owner, ToolBar toolBar)
    {
        this.owner = owner;
        this.toolBar = toolBar;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        // Failing the check returns before the clipboard is touched.
        if (!AppInfo.checkFeature(toolBar.getShell(), AppFeature.EXPORT_FIND_QUERY))
        {
            return;
        }

        String clipboardText = ClipboardContentSource.fromShell().getClipboardText();
        owner.loadQuery(owner.findSource.getConnectionId(), clipboardText);
    }
}
