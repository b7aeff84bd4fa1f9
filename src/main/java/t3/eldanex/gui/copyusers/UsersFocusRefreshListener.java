package t3.eldanex.gui.copyusers;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Keeps the users tab's menu and tree current whenever its control regains focus.
 */
class UsersFocusRefreshListener extends FocusAdapter {

    final UsersTab view;

    UsersFocusRefreshListener(UsersTab view) {
        this.view = view;
    }

    /**
     * Runs refreshMenuAndTree on every focus gain, not only the first.
     */
    @Override
    public void focusGained(FocusEvent e) {
        view.refreshMenuAndTree();
    }
}
