/*
 * Runs the tab's editSelected when the context menu's edit item is chosen, reaching the tab
 * through the menu's controller field.
 */
package t3.eldanex.gui.intellishell.tab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditUnitListener extends SelectionAdapter {
  final UnitContextMenu parent;

  EditUnitListener(UnitContextMenu unitContextMenu) {
    this.parent = unitContextMenu;
  }

  @Override
  public void widgetSelected(SelectionEvent arg0) {
    this.parent.controller.editSelected();
  }
}
