/*
 * Rebuilds the role table's context menu each time it opens, with a single revoke item. The item's
 * label follows the current selection, and its enabled state follows the panel's Revoke button.
 * Choosing the item goes through RevokeSelectionListener back to the panel.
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
 * The menu listener for a table item.
 */
class RevokeMenuListener extends MenuAdapter {

  final Menu menu;
  final RolesPanel dialog;

  RevokeMenuListener(final RolesPanel dialog, final Menu menu) {
    super();
    this.dialog = dialog;
    this.menu = menu;
  }

  @Override
  public void menuShown(final MenuEvent event) {


    // Old items are disposed so that repeated openings don't stack duplicate entries.
    for (final MenuItem item : menu.getItems()) {
      item.dispose();

    }

    final TableItem[] selected = dialog.roleTable.getSelection();

    if (selected == null) {

      return;

    }

    final ActionMenuItem revoke = new ActionMenuItem(menu, SWT.NONE);
    // One selected row gives the singular label; zero or several rows give the plural.
    revoke.setText((selected.length == 1) ? "Revoke Role" : "Revoke Roles");

    revoke.setEnabled(selected.length > 0);
    ShortcutBinder.setMenuAccelerator(revoke, ShortcutAction2.GENERAL_REMOVE_ITEM);
    // This later call sets the final enabled state, which matches the panel's Revoke button.
    revoke.setEnabled(dialog.revokeButton.isEnabled());
    revoke.addSelectionListener(new RevokeSelectionListener(this));

  }

}
