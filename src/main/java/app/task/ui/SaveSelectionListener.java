/*
 * Save-button handler for the unsaved-changes dialog: it records the OK code and the save choice,
 * then closes the dialog.
 */
package app.task.ui;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SaveSelectionListener extends SelectionAdapter {
    final UnsavedChangesDialog dialog;

    SaveSelectionListener(UnsavedChangesDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent ex) {
        dialog.setReturnCode(Dialog.OK);
        dialog.returnAction = UnsavedChangesChoice.SaveAndContinue;
        // Closing comes last, so both values are already set when the caller reads them.
        dialog.close();
    }
}
