/*
 * Passes the task type chosen in the dialog's migration combo to selectMigrationType.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenItemSelectionListener
      extends SelectionAdapter {

   final NewTaskDialog owner;

   OpenItemSelectionListener(final NewTaskDialog owner) {
      super();
      this.owner = owner;
   }

   @Override
   public void widgetSelected(final SelectionEvent e) {
      // Reads the dialog's package-private combo. The cast fails unless the selected item is a
      // TaskType.
      owner.selectMigrationType((TaskType) owner.migrationTypeCombo.getSelectedItem());
   }

}
