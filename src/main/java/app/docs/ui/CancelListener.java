package app.docs.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Runs on the Cancel button: refreshes the tab host, reports the cancel in the message area, then asks
 * the analysis manager to cancel the tab's task.
 */
class CancelListener extends SelectionAdapter {

	final ExportControl control;

	CancelListener(ExportControl zch) {
		control = zch;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		// "Cancel"-Button wurde gedrückt
		control.controller.refreshHost();
		control.appendStatusText("\nCancelling ...");
		control.controller.parentTab.cancelTask(control.controller);
	}

}
