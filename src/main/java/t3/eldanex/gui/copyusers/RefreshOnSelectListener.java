/*
 * Selection listener that calls editRole on the owner reached through the given PasswordPage's
 * owner field, on every selection.
 */
package t3.eldanex.gui.copyusers;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshOnSelectListener extends SelectionAdapter {
    final PasswordPage owner;

    RefreshOnSelectListener(PasswordPage passwordPage) {
        owner = passwordPage;
    }

    public void widgetSelected(SelectionEvent e) {
        owner.owner.editRole();
    }
}
