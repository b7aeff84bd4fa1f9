/*
 * Forwards a button press to the owning NewTaskDialog's selectIntelliShell.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ActionSelectionListener
      extends SelectionAdapter {
   /**
    * Package-private so other classes in the package can reach the dialog.
    */
   final NewTaskDialog owner;

   ActionSelectionListener(final NewTaskDialog owner) {
      this.owner = owner;
   }

   @Override
   public void widgetSelected(final SelectionEvent e) {

      owner.selectIntelliShell();
   }

}
