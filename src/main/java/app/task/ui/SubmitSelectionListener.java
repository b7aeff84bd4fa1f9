/*
 * Closes the schedule dialog with OK only when its schedule passes validation.
 */
package app.task.ui;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SubmitSelectionListener
      extends SelectionAdapter {

   final ScheduleDialog dialog;

   SubmitSelectionListener(final ScheduleDialog dialog) {
      super();
      this.dialog = dialog;
   }

   @Override
   public void widgetSelected(final SelectionEvent e) {
      // The summary is refreshed first, so the dialog shows the current input even when validation
      // fails.
      dialog.refreshSummary();

      if (dialog.validateSchedule()) {
         // Setting the OK return code before close lets the code that opened the dialog see it was
         // accepted. If validation fails, the dialog stays open.
         dialog.setReturnCode(IDialogConstants.OK_ID);
         dialog.close();
      }
   }
}
