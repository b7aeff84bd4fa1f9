/*
 * Rebuilds a menu each time it is shown. It adds three check items that reflect the tab's
 * addAbsolutePath, replaceFiles and confirmView flags, with a separator before the last item. Each
 * item gets its own listener, built from this listener and that item.
 */
package app.eldanex.gui.viewer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

class ViewMenuListener extends MenuAdapter {
    final GridFsViewTab owner;
    final Menu menu;

    ViewMenuListener(GridFsViewTab tab, Menu menu) { this.owner = tab; this.menu = menu; super(); }

    public void menuShown(MenuEvent event) {
        MenuItem[] items = menu.getItems();
        // The old items are disposed first so that repeated showings do not pile up duplicates.
        // Each check mark is then read fresh from the tab's flags.
        for (MenuItem menuItem : items) menuItem.dispose();

        // Add with absolute paths
        MenuItem absoluteItem = new MenuItem(menu, SWT.CHECK);
        absoluteItem.setText("&Add with absolute paths");
        absoluteItem.setSelection(owner.addAbsolutePath);
        absoluteItem.addSelectionListener(new AbsolutePathListener(this, absoluteItem));

        // Replace existing files
        MenuItem replaceItem = new MenuItem(menu, SWT.CHECK);
        replaceItem.setText("&Replace existing files with same name");
        replaceItem.setSelection(owner.replaceFiles);
        replaceItem.addSelectionListener(new ReplaceOptionListener(this, replaceItem));

        // Separator
        new MenuItem(menu, SWT.SEPARATOR);

        // Confirm before viewing
        MenuItem confirmItem = new MenuItem(menu, SWT.CHECK);
        // The ampersand marks v as the mnemonic for this item.
        confirmItem.setText("Confirm before &viewing a file");
        confirmItem.setSelection(owner.confirmView);
        confirmItem.addSelectionListener(new ConfirmViewListener(this, confirmItem));
    }
}
