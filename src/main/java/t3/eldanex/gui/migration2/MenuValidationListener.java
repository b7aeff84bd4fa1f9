/*
 * Refills a context menu each time it is shown by passing it to the owning FieldTreeComposite's
 * fillContextMenu, so the items are rebuilt from the tree's state at that moment.
 */
package t3.eldanex.gui.migration2;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;

class MenuValidationListener extends MenuAdapter {
   final Menu menu;
   final FieldTreeComposite owner;

   MenuValidationListener( FieldTreeComposite owner, Menu menu ) {
      this.owner = owner;
      this.menu = menu;
   }

   @Override
   public void menuShown( MenuEvent e ) {
      owner.fillContextMenu(this.menu);
   }
}
