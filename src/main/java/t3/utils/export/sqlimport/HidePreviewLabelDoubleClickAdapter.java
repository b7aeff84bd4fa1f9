/*
 * Hides the host SQL tab's output preview when the "Output preview" label in the preview header is
 * double-clicked.
 */
package t3.utils.export.sqlimport;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class HidePreviewLabelDoubleClickAdapter extends MouseAdapter {
    final SqlImportTab host;

    HidePreviewLabelDoubleClickAdapter(SqlImportTab host) {
        this.host = host;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        host.hideOutputPreview();
    }
}
