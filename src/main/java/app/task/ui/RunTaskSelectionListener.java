/*
 * Logs a telemetry event and then runs the toolbar's task runner when its item is pressed.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.telemetry.TelemetryLogger;

class RunTaskSelectionListener
      extends SelectionAdapter {

   /**
    * The text shown on the item, reused as the task name in telemetry.
    */
   final String      taskName;
   final TaskToolBar toolBar;

   RunTaskSelectionListener(final TaskToolBar toolBar, final String taskName) {
      super();
      this.toolBar = toolBar;
      this.taskName = taskName;
   }

   @Override
   public void widgetSelected(final SelectionEvent e) {
            // Logging comes before run, so an event is recorded even if the run then fails.
            TelemetryLogger.INSTANCE.logRunTaskUnits(toolBar.runner.getTaskType().getDescription(), taskName, true);
      toolBar.runner.run();
   }
}
