/*
 * Rebuilds the roles table's context menu in a PasswordEditor on each show with a single Revoke
 * Roles item, whose listener receives this menu and so reaches the dialog.
 */
package t3.eldanex.gui.copyusers;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TableItem;

import app.utils.gui.ActionMenuItem;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutBinder;

class RevokeMenu extends MenuAdapter {

    final PasswordEditor dialog;

    final Menu menu;

    RevokeMenu(PasswordEditor dialog, Menu menu) {
        this.dialog = dialog;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent e) {
        // Disposing old items first keeps repeated shows from stacking duplicates.
        for (MenuItem item : menu.getItems()) {
            item.dispose();
        }

        ActionMenuItem removeItem = new ActionMenuItem(menu, SWT.NONE);
        removeItem.setText("Revoke Roles");
        ShortcutBinder.setMenuAccelerator(removeItem, ShortcutAction2.GENERAL_REMOVE_ITEM);

        TableItem[] items = dialog.rolesTable.getSelection();
        // A null or empty selection leaves the item disabled; one or more rows enable it.
        removeItem.setEnabled(items != null && items.length > 0);
        removeItem.addSelectionListener(new RemoveSelectedListener(this));
    }
}
