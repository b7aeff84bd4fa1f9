/*
 * Hides the host SQL tab's output preview on a double click; it is attached to the bordered row
 * inside the preview header.
 */
package t3.utils.export.sqlimport;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class HidePreviewFrameDoubleClickAdapter extends MouseAdapter {
    final SqlImportTab host;

    HidePreviewFrameDoubleClickAdapter(SqlImportTab host) {
        this.host = host;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        host.hideOutputPreview();
    }
}
