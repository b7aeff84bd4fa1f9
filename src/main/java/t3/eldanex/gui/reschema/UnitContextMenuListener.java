/*
 * Rebuilds the units context menu each time it is shown, with edit and remove entries that act on
 * the pane's unit selection.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutBinder;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;

class UnitContextMenuListener extends MenuAdapter {
    final ReschemaPane tab;
    final Menu menu;

    UnitContextMenuListener(ReschemaPane tab, Menu menu) {
        this.tab = tab;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent e) {
        MenuItem[] items = menu.getItems();

        // Old items are disposed first so entries are not duplicated across showings.
        for (MenuItem item : items) {
            item.dispose();
        }

        // Both entries are disabled when no unit is selected. Edit takes Enter as its accelerator,
        // and remove gets the shortcut bound to the general remove action.
        boolean selectionPresent = !tab.unitViewer.getStructuredSelection().isEmpty();

        MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText("Edit selected units");
        // The listeners receive this menu listener and reach the pane through its tab field.
        item.addSelectionListener(new EditSelectedListener(this));
        item.setAccelerator(SWT.CR);
        item.setImage(IconRegistry2.getIcon(GuiIcon.Edit));
        item.setEnabled(selectionPresent);

        MenuItem item2 = new MenuItem(menu, SWT.PUSH);
        item2.setText("Remove selected units");
        item2.addSelectionListener(new RemoveSelectedUnitsListener(this));
        ShortcutBinder.setMenuAccelerator(item2, ShortcutAction2.GENERAL_REMOVE_ITEM);
        item2.setImage(IconRegistry2.getIcon(GuiIcon.Delete));
        item2.setEnabled(selectionPresent);
    }
}
