package t3.utils.export.sqlimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selecting the control hides the host's output preview.
 */
class SqlSelectionAdapter2 extends SelectionAdapter {
    final SqlImportTab host;

    SqlSelectionAdapter2(SqlImportTab host) {
        this.host = host;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        host.hideOutputPreview();
    }
}
