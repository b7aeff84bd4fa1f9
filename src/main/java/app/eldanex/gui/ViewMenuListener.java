/*
 * Keeps a view menu in step with its display: showing the menu calls updateMenuState, and hiding
 * it calls clearAcceleratorsExcept with the menu and ten kept items.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.MenuItem;

class ViewMenuListener extends MenuAdapter {
  final ViewMenu owner;
  ViewMenuListener( ViewMenu owner ) {
    this.owner = owner;
  }
  @Override
  public void menuShown( MenuEvent e ) {
    owner.updateMenuState();
  }
  @Override
  public void menuHidden(MenuEvent e) {
    // An item left out of this array falls under the clearing.
    MenuBuilder.clearAcceleratorsExcept(owner.viewMenu, new MenuItem[] {
          owner.refreshViewItem,
          owner.treeViewItem,
          owner.tableViewItem,
          owner.jsonViewItem,
          owner.nextTabItem,
          owner.previousTabItem,
          owner.closeTabItem,
          owner.closeTabNoPromptItem,
          owner.historyManagerItem,
          owner.globalToolbarItem});
  }
}
