/*
 * Selection handler that clears the owning ExportSettingsDialog's file-name field to an empty
 * string on every selection, discarding typed text and placeholders.
 */
package t3.utils.export.tab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClearTextSelectionListener extends SelectionAdapter {
    final ExportSettingsDialog owner;
    ClearTextSelectionListener(final ExportSettingsDialog owner) {
        super();
        this.owner = owner;
    }
    public void widgetSelected(SelectionEvent e) {
        owner.fileNameField.setText("");
    }
}
