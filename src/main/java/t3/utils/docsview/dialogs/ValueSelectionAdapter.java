/*
 * On a selection, focuses the dialog's current editor and reruns its validator so OK reflects the
 * new value. With no editor there is nothing to validate, so OK is simply enabled.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ValueSelectionAdapter extends SelectionAdapter {
    final EditValueDialog dialog;

    ValueSelectionAdapter(EditValueDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        super.widgetSelected(e);
        if (dialog.currentEditor != null) {
            dialog.currentEditor.setFocus();
            dialog.getEditorValidator().run();
        } else {
            dialog.getButton(Dialog.OK).setEnabled(true);
        }
    }
}
