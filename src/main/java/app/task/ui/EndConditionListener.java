package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Never" / "On" radio of the schedule end: updates the end controls, then the summary.
 */
class EndConditionListener extends SelectionAdapter {
	final ScheduleDialog dialog;
	final EndConditionControls fields;

	EndConditionListener(ScheduleDialog dialog, EndConditionControls fields) {
		this.dialog = dialog;
		this.fields = fields;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The end controls are updated first, then the summary is rebuilt from the new choice.
		fields.updateControls();
		dialog.refreshSummary();
	}
}
