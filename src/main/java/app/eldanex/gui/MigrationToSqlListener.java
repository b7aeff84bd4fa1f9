/*
 * On selection, hides the global toolbar tooltip, logs a toolbar click with the migration tool's
 * id and then asks the shared app window to run the migration-to-SQL task through
 * runActionCurrent.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.task.ui.TaskType;
import app.utils.StudioTool;
import t3.utils.telemetry.TelemetryLogger;

class MigrationToSqlListener extends SelectionAdapter {
	final ToolItemMenuListener owner;

	MigrationToSqlListener(ToolItemMenuListener owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		GlobalToolBarManager.hideTooltip();
		TelemetryLogger.INSTANCE.logClickOnToolbarIcon(StudioTool.MONGOTOSQL.getId());
		GlobalToolBarManager.appWindow.runActionCurrent(TaskType.MIGRATION_TO_SQL);
	}
}
