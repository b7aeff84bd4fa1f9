/*
 * Calls the owner tree view's openSearch on each widget selection, ignoring the event's details.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectActionListener extends SelectionAdapter {
   final ConnectionTreeView owner;

   SelectActionListener(ConnectionTreeView owner) {
      this.owner = owner;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      owner.openSearch();
   }
}
