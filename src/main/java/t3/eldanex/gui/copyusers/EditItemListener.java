/*
 * Forwards each widgetSelected event to PasswordEditor.grantRoles; the event's contents are
 * unused, and default selection does nothing.
 */
package t3.eldanex.gui.copyusers;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditItemListener extends SelectionAdapter {

    final PasswordEditor dialog;

    EditItemListener(PasswordEditor dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.grantRoles();
    }
}
