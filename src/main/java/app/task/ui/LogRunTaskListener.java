package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.telemetry.TelemetryLogger;

/**
 * Records a telemetry entry and then runs the toolbar's current task.
 */
class LogRunTaskListener extends SelectionAdapter {
    final TaskToolBar owner;
    final String taskName;

    LogRunTaskListener(TaskToolBar owner, String taskName) {
        this.owner = owner;
        this.taskName = taskName;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // Logging comes first, so the run attempt is recorded even if runTask() throws.
        TelemetryLogger.INSTANCE.logRunTaskUnits(owner.runner.getTaskType().getDescription(), taskName, false);
        owner.runner.runSelection();
    }
}
