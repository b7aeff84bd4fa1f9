/*
 * Shows the host SQL tab's output preview when the expand tool item in the preview section header
 * is selected.
 */
package t3.utils.export.sqlimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowPreviewSelectionAdapter extends SelectionAdapter {
    final SqlImportTab host;

    ShowPreviewSelectionAdapter(SqlImportTab host) {
        this.host = host;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        host.showOutputPreview();
    }
}
