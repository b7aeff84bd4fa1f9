/*
 * On selection, hides the global toolbar tooltip, logs a toolbar click under the SQL-to-Mongo tool
 * id, then opens a SQL migration task through the toolbar manager's static application window.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.task.ui.TaskType;
import app.utils.StudioTool;
import t3.utils.telemetry.TelemetryLogger;

class MigrationMenuListener extends SelectionAdapter {
    final ToolItemMenuListener owner;

    MigrationMenuListener(ToolItemMenuListener owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        GlobalToolBarManager.hideTooltip();
        TelemetryLogger.INSTANCE.logClickOnToolbarIcon(StudioTool.SQLTOMONGO.getId());
        GlobalToolBarManager.appWindow.openTask(TaskType.MIGRATION_FROM_SQL);

    }
}
