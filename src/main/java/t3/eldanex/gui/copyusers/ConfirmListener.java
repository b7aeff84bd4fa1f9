/*
 * Forwards each widgetSelected event to PasswordEditor.showGeneratedCode; the event's contents are
 * unused, and default selection does nothing.
 */
package t3.eldanex.gui.copyusers;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConfirmListener extends SelectionAdapter {

    final PasswordEditor dialog;

    ConfirmListener(PasswordEditor dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.showGeneratedCode();
    }
}
