/*
 * Refreshes the schedule dialog's summary each time its control is selected.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ApplySelectionListener
      extends SelectionAdapter {
   /**
    * The dialog whose summary is rebuilt on each press.
    */
   final ScheduleDialog dialog;

   ApplySelectionListener(final ScheduleDialog dialog) {
      super();
      this.dialog = dialog;
   }

   @Override
   public void widgetSelected(final SelectionEvent e) {
      dialog.refreshSummary();
   }

}
