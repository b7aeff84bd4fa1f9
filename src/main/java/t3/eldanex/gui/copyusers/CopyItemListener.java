/*
 * Handles the Copy item of the role context menu built by PasswordPage, reaching through that
 * page's owner RolesTab to call captureUserSelection.
 */
package t3.eldanex.gui.copyusers;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CopyItemListener extends SelectionAdapter {

    final PasswordPage itemMenu;

    CopyItemListener(PasswordPage itemMenu) {
        this.itemMenu = itemMenu;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        itemMenu.owner.captureUserSelection();
    }
}
