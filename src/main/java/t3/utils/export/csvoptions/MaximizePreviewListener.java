/*
 * Forwards a button selection to its ExportUnitTab, which maximizes the preview.
 */
package t3.utils.export.csvoptions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MaximizePreviewListener extends SelectionAdapter {
    final ExportUnitTab pageHost;

    MaximizePreviewListener(ExportUnitTab tab) {
        pageHost = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        pageHost.maximizePreview();
    }
}
