/*
 * When its widget is selected, sets the UnsavedChangesDialog return code to CANCEL_ID and then
 * closes the dialog.
 */
package app.task.ui;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DialogOkListener extends SelectionAdapter {
    final UnsavedChangesDialog dialog;

    DialogOkListener(UnsavedChangesDialog unsavedChangesDialog) {
        dialog = unsavedChangesDialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The return code is set before close(), so callers that read it after the dialog closes
        // see the cancel value.
        dialog.setReturnCode(IDialogConstants.CANCEL_ID);
        dialog.close();
    }
}
