/*
 * Rebuilds the unit list's context menu on every opening with Edit and Remove items, both enabled
 * only while the unit viewer has a selection.
 */
package t3.eldanex.gui.intellishell.tab;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutBinder;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;

/**
 * Context menu for units in the tab.
 */
class UnitContextMenu extends MenuAdapter {
  final Menu menu;
  final IntelliShellScriptTab controller;

  UnitContextMenu(IntelliShellScriptTab intelliShellScriptTab, Menu menu2) {
    this.controller = intelliShellScriptTab;
    this.menu = menu2;
  }

  @Override
  public void menuShown(MenuEvent event) {
    // Old items are disposed first so each opening shows exactly one Edit and one Remove entry.
    MenuItem[] children = this.menu.getItems();
    MenuItem[] items = children;
    int count = children.length;

    for(int i = 0; i < count; ++i) {
      MenuItem item = items[i];
      item.dispose();
    }

    boolean nothingSelected = this.controller.unitViewer
        .getStructuredSelection().isEmpty();
    // Style 8 is an SWT push item; accelerator 13 binds carriage return (Enter), and selection
    // calls the tab's editSelected.
    MenuItem editMenu = new MenuItem(this.menu, 8);
    editMenu.setText("Edit selected units");
    editMenu.addSelectionListener(new EditUnitListener(this));
    editMenu.setAccelerator(13);
    editMenu.setImage(IconRegistry2.getIcon(GuiIcon.Edit));
    editMenu.setEnabled(!nothingSelected);
    MenuItem deleteMenu = new MenuItem(this.menu, 8);
    deleteMenu.setText("Remove selected units");
    deleteMenu.addSelectionListener(new ButtonSelectionHandler(this));
    // Remove uses the shared remove-item shortcut binding instead of a fixed accelerator; its
    // listener is ButtonSelectionHandler.
    ShortcutBinder.bind(deleteMenu, ShortcutAction2.GENERAL_REMOVE_ITEM);
    deleteMenu.setImage(IconRegistry2.getIcon(GuiIcon.Delete));
    deleteMenu.setEnabled(!nothingSelected);
  }
}
