package t3.utils.export.tree;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;

/**
 * Rebuilds the panel's context menu each time it is shown, so its items follow the selection.
 */
class MenuRefreshListener extends MenuAdapter {
   final SelectionController owner;

   MenuRefreshListener(SelectionController owner){
      this.owner = owner;
   }

   @Override
   public void menuShown(MenuEvent e)
   {
      // This runs on every showing, so the rebuild happens each time the menu opens.
      owner.rebuildContextMenu();
   }
}
