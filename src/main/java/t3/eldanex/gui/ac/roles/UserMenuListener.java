/*
 * Rebuilds the user table's context menu each time it opens. It offers an open item for exactly
 * one selected user and a remove item for one or more. Both item listeners reach the panel through
 * this object's dialog field: opening calls addOrOpen, and removing calls removeSelected.
 */
package t3.eldanex.gui.ac.roles;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TableItem;

import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutBinder;
import app.utils.gui.ActionMenuItem;

/**
 * The menu listener for a user panel item.
 */
class UserMenuListener extends MenuAdapter {

  final Menu menu;

  final RolesPanel dialog;

  UserMenuListener(final RolesPanel dialog, final Menu menu) {
    super();
    this.dialog = dialog;
    this.menu = menu;
  }

  @Override
  public void menuShown(final MenuEvent event) {


    // Previous items are disposed so that items do not accumulate across openings.
    for (final MenuItem item : menu.getItems()) {
      item.dispose();

    }

    final TableItem[] selected = dialog.userTable.getSelection();

    if (selected == null) {

      return;

    }

    final ActionMenuItem openUser = new ActionMenuItem(menu, SWT.NONE);
    openUser.setText("Open User...");
    // Opening needs exactly one row; with two users selected this item is disabled while Remove
    // stays enabled.
    openUser.setEnabled(selected.length == 1);
    openUser.addSelectionListener(new OpenUserListener(this));

    final ActionMenuItem removeUser = new ActionMenuItem(menu, SWT.NONE);
    removeUser.setText("Remove");

    removeUser.setEnabled(selected.length > 0);
    // Remove shares the general remove-item shortcut used by the other tables' remove entries.
    ShortcutBinder.setMenuAccelerator(removeUser, ShortcutAction2.GENERAL_REMOVE_ITEM);
    removeUser.addSelectionListener(new RemoveUserListener(this));

  }

}
