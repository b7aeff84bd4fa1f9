/*
 * Rebuilds the host's context menu on every display. When the menu is shown, every existing item
 * is disposed and the handlers then repopulate it through menuShown. When it is hidden, the
 * handlers receive menuHidden with the same menu.
 */
package t3.utils.columns;

import java.util.function.Consumer;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.MenuItem;

class MenuShowListener extends MenuAdapter {
    final TableColumnsHost owner;

    MenuShowListener(TableColumnsHost owner) {
        this.owner = owner;
    }

    @Override
    public void menuHidden(MenuEvent e) {
        owner.listeners.forEach((Consumer<ViewerEventHandler>) handler -> handler.menuHidden(owner.menu));
    }

    @Override
    public void menuShown(MenuEvent e) {
        // Must run before the handler calls, or items from the previous showing would pile up
        // alongside the newly added ones.
        for (MenuItem item : owner.menu.getItems()) {
            item.dispose();
        }
        owner.listeners.forEach((Consumer<ViewerEventHandler>) handler -> handler.menuShown(owner.menu));
    }
}
