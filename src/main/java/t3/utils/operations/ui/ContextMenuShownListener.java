/*
 * Rebuilds a context menu's items each time the menu is about to be shown, by handing that menu
 * back to its owning operation view to fill.
 */
package t3.utils.operations.ui;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;

class ContextMenuShownListener extends MenuAdapter {
    final Menu menu;
    final OperationTreeView owner;

    ContextMenuShownListener(OperationTreeView owner, Menu menu) {
        this.owner = owner;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent e) {
        // Filling the menu at show time lets the items reflect the current selection rather than
        // the state when the menu was created.
        owner.populateMenu(menu);
    }

}
