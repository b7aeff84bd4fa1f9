/*
 * Rebuilds the compare table's context menu each time it opens. It offers Add, which is always
 * enabled, and Remove with the remove shortcut shown, which is enabled only while table rows are
 * selected. Each item forwards to its own menu listener.
 */
package t3.compare.ui2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TableItem;

import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutBinder;
import app.utils.gui.ActionMenuItem;

class ContextMenuPopulator extends MenuAdapter {

    final Menu menu;
    final CompareDialog dialog;

    ContextMenuPopulator(CompareDialog dialog, Menu menu) {
        this.dialog = dialog;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent e) {
        // Old items are disposed on every show so the menu holds exactly one Add and one Remove,
        // and Remove's enabled state reflects the current selection. Without this, items would
        // pile up on each opening.
        for (MenuItem item : menu.getItems()) {
            item.dispose();
        }

        TableItem[] selection = dialog.compareTable.getSelection();

        ActionMenuItem addItem = new ActionMenuItem(menu, SWT.NONE);
        addItem.setText("&Add");
        // Add is always enabled; Remove is enabled only when at least one row is selected.
        addItem.setEnabled(true);
        addItem.addSelectionListener(new AddCompareMenuListener(this));

        ActionMenuItem removeItem = new ActionMenuItem(menu, SWT.NONE);
        removeItem.setText("R&emove");
        ShortcutBinder.setMenuAccelerator(removeItem, ShortcutAction2.GENERAL_REMOVE_ITEM);
        removeItem.setEnabled(selection != null && selection.length > 0);
        removeItem.addSelectionListener(new RemoveCompareMenuListener(this));
    }
}
