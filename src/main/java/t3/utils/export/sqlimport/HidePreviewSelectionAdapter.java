/*
 * Hides the host SQL tab's output preview when the collapse tool item in the preview header is
 * selected.
 */
package t3.utils.export.sqlimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class HidePreviewSelectionAdapter extends SelectionAdapter {
    final SqlImportTab host;

    HidePreviewSelectionAdapter(SqlImportTab host) {
        this.host = host;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        host.hideOutputPreview();
    }
}
