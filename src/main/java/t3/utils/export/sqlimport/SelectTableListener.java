/*
 * Opens the masking editor from a selection event, but only once a source table is chosen.
 */
package t3.utils.export.sqlimport;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.MessageDialogs;

class SelectTableListener extends SelectionAdapter {

    private final SqlImportTab dialog;

    SelectTableListener(SqlImportTab dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Requires an SQL connection and a source table name that is not null, empty or
        // whitespace. Otherwise an information dialog is shown and the editor is not opened.
        if (dialog.sqlConnection == null || StringUtils.isBlank(dialog.importUnit.getSourceTableName())) {
            MessageDialogs.showInformation(dialog.getShell(), "SQL Import - Data Masking", "Please select a source table first");
            return;
        }

        dialog.openMaskingEditor();
    }
}
