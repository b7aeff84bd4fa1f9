package t3.utils.history;

import java.util.List;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Fills the context menu of a result table each time it is shown: every action for a single
 * selected entry, only "Remove selected" and "Clear all" for several.
 */
class IdentifierNode extends MenuAdapter {

    /**
     * Its populate gets the builder's own parentTab, not one passed to this listener.
     */
    final ContextMenuBuilder builder;
    /**
     * The size is read each time the menu is shown, so it must be the live selection and not a
     * copy.
     */
    final List items;
    final Menu menu;

    IdentifierNode(ContextMenuBuilder builder, List items, Menu menu) {
        this.builder = builder;
        this.items = items;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent e) {
        // The old items go first, so opening the menu again does not add duplicates.
        for (MenuItem item : menu.getItems()) {
            item.dispose();
        }
        // Zero selected entries take the refresh branch as well, not only several.
        if (items.size() == 1) {
            builder.populate(menu, builder.parentTab);
        } else {
            builder.refresh(menu);
        }
    }
}
