/*
 * Rebuilds the JSON view's context menu from scratch each time it opens, and clears the item
 * accelerators when it closes.
 */
package app.utils.docsview;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

class MenuRebuildListener extends MenuAdapter {

    final DocumentViewBase owner;

    MenuRebuildListener(DocumentViewBase controller) {
        this.owner = controller;
    }

    @Override
    public void menuShown(MenuEvent event) {
        // Every existing item is disposed before fillMenu runs, so items from the previous showing
        // never pile up.
        Menu menu = this.owner.resultsView.getJsonView().getContextMenu();

        MenuItem[] items = menu.getItems();

        for (MenuItem element : items) {
            element.dispose();
        }

        this.owner.fillMenu(menu);
    }

    @Override
    public void menuHidden(MenuEvent e) {
        MenuItem[] items = this.owner.resultsView.getJsonView().getContextMenu().getItems();

        for (MenuItem item : items) {
            // Accelerator 0 removes any key binding the items carried while the menu was open.
            item.setAccelerator(0);
        }
    }
}
