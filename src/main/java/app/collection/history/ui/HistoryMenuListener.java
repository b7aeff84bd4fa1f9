/*
 * Builds the history table's context menu each time it opens. The menu has Refresh, Restore
 * documents, Remove from history and Empty history. Each entry copies the enabled state of a tab
 * toolbar item and delegates to a listener that reaches the tab through this object.
 */
package app.collection.history.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutBinder;
import app.utils.gui.ActionMenuItem;

class HistoryMenuListener extends MenuAdapter {
    final Menu menu;
    final CollectionHistoryTab tab;

    HistoryMenuListener(final CollectionHistoryTab tab, final Menu menu) {
        super();
        this.tab = tab;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent menuEvent) {
        // Old items are disposed on every show, so entries do not pile up across openings.
        final MenuItem[] menuItems = menu.getItems();
        for (MenuItem mi : menuItems) {
            mi.dispose();
        }

        // With nothing selected the menu stays empty.
        if (tab.historyTable.getSelectionCount() == 0)
            return;

        final ActionMenuItem refresh = new ActionMenuItem(menu, SWT.NONE);
        ShortcutBinder.setMenuAccelerator(refresh, ShortcutAction2.MAIN_MENU_VIEW_REFRESH_VIEW);
        refresh.setText("Refresh");
        refresh.setEnabled(tab.refreshItem.getEnabled());
        refresh.addSelectionListener(new ParentRefreshListener(this));

        final ActionMenuItem restore = new ActionMenuItem(menu, SWT.NONE);
        restore.setText("Restore documents");
        restore.setEnabled(tab.restoreItem.getEnabled());
        restore.setAccelerator(SWT.CR);
        restore.addSelectionListener(new RestoreHistoryListener(this));

        final ActionMenuItem remove = new ActionMenuItem(menu, SWT.NONE);
        remove.setText("Remove from history");
        // Remove is enabled or disabled together with the restore toolbar item.
        remove.setEnabled(tab.restoreItem.getEnabled());
        ShortcutBinder.setMenuAccelerator(remove, ShortcutAction2.GENERAL_REMOVE_ITEM);
        remove.addSelectionListener(new RemoveHistoryListener(this));

        final ActionMenuItem empty = new ActionMenuItem(menu, SWT.NONE);
        empty.setText("Empty history");
        empty.setEnabled(tab.emptyItem.getEnabled());
        empty.setAccelerator(SWT.SHIFT | SWT.DEL);
        empty.addSelectionListener(new EmptyHistoryListener(this));
    }
}
