package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Exclude from import" menu item of the import dialog: unchecks the selected rows.
 */
class ExcludeFromImportListener extends SelectionAdapter {
    final ImportDialog panel;

    ExcludeFromImportListener(ImportDialog panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent evt) {
        // Counterpart of IncludeInImportListener, which passes true.
        this.panel.setSelectedChecked(false);
    }
}
