/*
 * Calls the owner tree view's copyNames on each widget selection, ignoring the event's details.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectFinishListener extends SelectionAdapter {
   final ConnectionTreeView owner;

   SelectFinishListener(ConnectionTreeView owner) {
      this.owner = owner;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      owner.copyNames();
   }
}
