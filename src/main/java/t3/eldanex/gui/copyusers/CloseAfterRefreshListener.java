package t3.eldanex.gui.copyusers;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CloseAfterRefreshListener extends SelectionAdapter {

    final UsersTab view;

    CloseAfterRefreshListener(UsersTab view) {
        this.view = view;
    }

    /**
     * closeWindow always runs first, and grantRoles starts only after it returns.
     */
    @Override
    public void widgetSelected(SelectionEvent e) {
        view.closeWindow();
        view.grantRoles();
    }
}
