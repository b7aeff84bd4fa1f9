/*
 * Selection listener that starts the MIGRATION_TO_SQL task through runActionCurrent on the tree
 * view's application window.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.task.ui.TaskType;

class ActionHandler extends SelectionAdapter {
	
	final ConnectionTreeView view;
	
	ActionHandler(final ConnectionTreeView view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {
		view.appWindow.runActionCurrent(TaskType.MIGRATION_TO_SQL);
	}
	
}
