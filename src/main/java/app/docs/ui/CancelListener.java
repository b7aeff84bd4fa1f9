package app.docs.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Runs on the Cancel button: prepares the task, reports the cancel in the message area, then asks
 * the task's model to cancel it.
 */
class CancelListener extends SelectionAdapter {

	final ExportControl control;

	CancelListener(ExportControl zch) {
		control = zch;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		// "Cancel"-Button wurde gedrückt
		control.task.prepare();
		control.appendMessage("\nCancelling ...");
		control.task.model.cancelTask(control.task);
	}

}
