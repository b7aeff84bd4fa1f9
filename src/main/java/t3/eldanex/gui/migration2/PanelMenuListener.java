/*
 * Rebuilds a menu each time it is shown by handing it to the MappingPanel's populateMenu.
 */
package t3.eldanex.gui.migration2;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;

class PanelMenuListener extends MenuAdapter {
   final Menu menu;
   final MappingPanel panel;

   PanelMenuListener( MappingPanel panel, Menu menu ) {
      this.panel = panel;
      this.menu = menu;
   }

   @Override
   public void menuShown( MenuEvent e ) {
      panel.populateMenu(this.menu);
   }
}
