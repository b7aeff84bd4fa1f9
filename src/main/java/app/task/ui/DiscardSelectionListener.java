/*
 * Discard-button handler for the unsaved-changes dialog: it records the OK code and the discard
 * choice, then closes the dialog.
 */
package app.task.ui;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DiscardSelectionListener extends SelectionAdapter {
    final UnsavedChangesDialog dialog;

    DiscardSelectionListener(UnsavedChangesDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent ex) {
        dialog.setReturnCode(Dialog.OK);
        dialog.returnAction = UnsavedChangesChoice.DiscardAndContinue;
        // Closing comes last, so both values are already set when the caller reads them.
        dialog.close();
    }
}
