/*
 * Rebuilds a context menu's items each time it is shown by handing the menu to the owning
 * DatasetTreePanel, so the entries come from the state at the moment of opening.
 */
package t3.eldanex.gui.migration2;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;

class ContextMenuListener extends MenuAdapter {
   final DatasetTreePanel owner;
   final Menu menu;

   ContextMenuListener( DatasetTreePanel owner, Menu menu ) {
      this.owner = owner;
      this.menu = menu;
   }

   @Override
   public void menuShown( MenuEvent e ) {
      this.owner.populateContextMenu(this.menu);
   }
}
