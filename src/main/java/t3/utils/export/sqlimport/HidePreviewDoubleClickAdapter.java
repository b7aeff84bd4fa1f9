/*
 * Hides the host SQL tab's output preview on any double click; SqlImportTab attaches it to the
 * preview header panel.
 */
package t3.utils.export.sqlimport;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class HidePreviewDoubleClickAdapter extends MouseAdapter {
    final SqlImportTab host;

    HidePreviewDoubleClickAdapter(SqlImportTab host) {
        this.host = host;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        host.hideOutputPreview();
    }
}
