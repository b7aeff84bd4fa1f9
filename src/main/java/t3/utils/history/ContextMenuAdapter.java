/*
 * Rebuilds the context menu every time it opens: with exactly one item it repopulates the menu for
 * the owner's parent tab, and otherwise it asks the owner to refresh the existing menu.
 */
package t3.utils.history;

import java.util.List;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;

/**
 * Fills the context menu each time it is shown.
 */
class ContextMenuAdapter extends MenuAdapter {
    final List items;
    final Menu menu;
    final ContextMenuBuilder owner;

    ContextMenuAdapter(ContextMenuBuilder owner, List items, Menu menu) {
        this.owner = owner;
        this.items = items;
        this.menu = menu;
    }

    @Override
    public void menuShown(final MenuEvent event) {
        // One item means a full populate call; any other count, including zero, goes through
        // refresh.
        if (items.size() == 1) {
            owner.populate(menu, owner.parentTab);
        } else {
            owner.refresh(menu);
        }
    }
}
