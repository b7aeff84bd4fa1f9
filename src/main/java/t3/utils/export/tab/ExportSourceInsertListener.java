/*
 * When its menu item is chosen, appends the export-source placeholder key to the dialog's
 * file-name field and then moves the caret after it.
 */
package t3.utils.export.tab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.importexport.PlaceholderToken;

class ExportSourceInsertListener extends SelectionAdapter {

    private final ExportSettingsDialog dialog;

    ExportSourceInsertListener(final ExportSettingsDialog d) {
        dialog = d;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Always appends at the end, whatever the caret position or selection.
        dialog.fileNameField.setText(dialog.fileNameField.getText() + PlaceholderToken.EXPORT_SOURCE.getKey());
        dialog.moveCaretToEnd();
    }
}
