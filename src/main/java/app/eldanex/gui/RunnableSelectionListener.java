package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Runs the given action each time the widget is selected.
 */
class RunnableSelectionListener extends SelectionAdapter {
	final Runnable action;

	RunnableSelectionListener(Runnable action) {
		this.action = action;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Runs synchronously on the SWT UI thread each time, with no null check on the action.
		action.run();
	}
}
