/*
 * Turns a widget selection into a deferred callback by queuing the task on the UI thread instead
 * of running it inside the event handler.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

import app.task.ui.TaskCallback;

class AsyncSelectionAdapter extends SelectionAdapter {
	final TaskCallback owner;

	AsyncSelectionAdapter(TaskCallback owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		final Display currentDisplay = Display.getCurrent();
		// asyncExec returns immediately, so execute runs only after the current event has finished
		// dispatching.
		currentDisplay.asyncExec(
			() -> owner.execute()
        );
	}
}
