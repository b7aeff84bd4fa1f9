/*
 * Calls renameTask on the given LocalTasksTab each time the attached widget is selected, without
 * reading the event.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class HideSelectionAdapter extends SelectionAdapter {

	final LocalTasksTab panel;

	HideSelectionAdapter(final LocalTasksTab panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(final SelectionEvent event) {
		panel.renameTask();
	}
}
