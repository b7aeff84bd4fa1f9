/*
 * Whenever the dialog window becomes active, moves focus back to the value editor. It does nothing
 * while the dialog has no editor.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;

/**
 * When activated, return focus back to the Value Editor.
 *
 */
class ShellActivationAdapter extends ShellAdapter {
    final EditValueDialog dialog;

    ShellActivationAdapter(EditValueDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void shellActivated(ShellEvent e) {
        super.shellActivated(e);
        if (dialog.valueEditor != null) {
            dialog.valueEditor.setFocus();
        }
    }
}
