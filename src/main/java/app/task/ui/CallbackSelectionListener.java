/*
 * Starts scheduling on the owning local tasks tab when its control is selected.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CallbackSelectionListener
      extends SelectionAdapter {

   /**
    * The tab that receives scheduleTasks on each press.
    */
   final LocalTasksTab owner;

   CallbackSelectionListener(final LocalTasksTab owner) {
      super();
      this.owner = owner;
   }

   @Override
   public void widgetSelected(final SelectionEvent e) {
      owner.scheduleTasks();
   }

}
