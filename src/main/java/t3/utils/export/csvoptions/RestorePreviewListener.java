/*
 * Selection handler that restores the owning tab's preview, the button counterpart of the
 * double-click handlers that call restorePreview.
 */
package t3.utils.export.csvoptions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RestorePreviewListener extends SelectionAdapter
{
    final ExportUnitTab owner;

    RestorePreviewListener(ExportUnitTab owner)
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        owner.restorePreview();
    }
}
