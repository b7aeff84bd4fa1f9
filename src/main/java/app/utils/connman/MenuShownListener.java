/*
 * Each time the menu is shown, passes it to the owning ConnectionTreePanel's contextHandler.
 * Nothing happens while that handler is null.
 */
package app.utils.connman;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;

class MenuShownListener extends MenuAdapter {

    final Menu menu;
    final ConnectionTreePanel owner;

    MenuShownListener(ConnectionTreePanel owner, Menu menu) {
        this.owner = owner;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent menuevent) {
        if (owner.contextHandler != null) {
            owner.contextHandler.accept(menu);
        }
    }
}
