/*
 * Double-clicking in the unit viewer calls the tab's editSelected, the same call the context
 * menu's edit item makes.
 */
package t3.eldanex.gui.intellishell.tab;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class UnitDoubleClickListener extends MouseAdapter {
  final IntelliShellScriptTab controller;

  UnitDoubleClickListener(IntelliShellScriptTab tab) {
    this.controller = tab;
  }

  @Override
  public void mouseDoubleClick(MouseEvent event) {
    this.controller.editSelected();
  }
}
