/*
 * Appends the TIME placeholder token's key to the end of the dialog's file-name text on each
 * selection. It then moves the caret to the end, so typing continues after the inserted token.
 */
package t3.utils.export.tab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.importexport.PlaceholderToken;

class InsertTimeSelectionListener extends SelectionAdapter {
    final ExportSettingsDialog owner;
    InsertTimeSelectionListener(final ExportSettingsDialog owner) {
        super();
        this.owner = owner;
    }
    public void widgetSelected(SelectionEvent e) {
        owner.fileNameField.setText(
            owner.fileNameField.getText() +
            PlaceholderToken.TIME.getKey()
        );
        owner.moveCaretToEnd();
    }
}
