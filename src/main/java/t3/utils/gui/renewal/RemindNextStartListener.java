/*
 * Remind-on-next-start handler for RemindableDownloadDialog: it shows how many reminders remain,
 * defers to the next start with false, then sets OK and closes.
 */
package t3.utils.gui.renewal;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.MessageDialogs;

class RemindNextStartListener extends SelectionAdapter {

	final RemindableDownloadDialog dialog;

	RemindNextStartListener(RemindableDownloadDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// One less than the current count is shown as what remains: a count of 3 reads "2 more
		// times" and a count of 2 reads "1 more time".
		int num = dialog.updateManager.getRemindMeLaterCount() - 1;
		MessageDialogs.showInformation(dialog.getShell(),
				"Remind me on next Nimbus Client start",
				"You can select \"Remind me later\"/\"Remind me on next Nimbus Client start\" " +
						num + " more " + (num == 1 ? "time" : "times") + " for this version.");

		dialog.updateManager.remindMeOnNextStart(false);
		dialog.setReturnCode(Window.OK);
		dialog.close();
	}

}
