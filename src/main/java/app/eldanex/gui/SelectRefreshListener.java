/*
 * Calls the owner tree view's pasteConnectionItems on each widget selection, ignoring the event's
 * details.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectRefreshListener extends SelectionAdapter {
   final ConnectionTreeView owner;

   SelectRefreshListener(ConnectionTreeView owner) {
      this.owner = owner;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      owner.pasteConnectionItems();
   }
}
