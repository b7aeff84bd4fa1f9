/*
 * Closes its MasterPasswordDialog with return code 17 when the bound control is selected.
 */
package t3.utils.ai.passwords;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DialogCloseListener extends SelectionAdapter {

    DialogCloseListener(MasterPasswordDialog dialog) {
        this.dialog = dialog;
    }

    final MasterPasswordDialog dialog;

    @Override
    public void widgetSelected(SelectionEvent evt) {
        // The return code is set before close so it is already in place once the dialog has
        // closed.
        dialog.setReturnCode(17);
        dialog.close();
    }
}
