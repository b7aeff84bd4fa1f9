package t3.eldanex.gui.copyusers;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CloseAfterRefreshListener extends SelectionAdapter {

    final UsersTab view;

    CloseAfterRefreshListener(UsersTab view) {
        this.view = view;
    }

    /**
     * refreshMenuAndTree always runs first, and grantRoles starts only after it returns.
     */
    @Override
    public void widgetSelected(SelectionEvent e) {
        view.refreshMenuAndTree();
        view.grantRoles();
    }
}
