/*
 * Shows the host SQL tab's output preview when the "Output preview" title in the preview section
 * is double-clicked.
 */
package t3.utils.export.sqlimport;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class ShowPreviewDoubleClickAdapter extends MouseAdapter {
    final SqlImportTab host;

    ShowPreviewDoubleClickAdapter(SqlImportTab host) {
        this.host = host;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        host.showOutputPreview();
    }
}
