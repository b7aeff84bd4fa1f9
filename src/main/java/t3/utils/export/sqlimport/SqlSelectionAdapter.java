package t3.utils.export.sqlimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selecting the control shows the host's output preview.
 */
class SqlSelectionAdapter extends SelectionAdapter {
    final SqlImportTab host;

    SqlSelectionAdapter(SqlImportTab host) {
        this.host = host;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        host.showOutputPreview();
    }
}
