/*
 * Schedules the ready update, marks remind-on-next-start with true, then sets OK so that
 * UpdateRequiredDialog's close handler sees a choice made, and closes the dialog.
 */
package t3.utils.gui.renewal;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class UpdateNextStartListener extends SelectionAdapter {

	final UpdateReadyDialog dialog;

	UpdateNextStartListener(UpdateReadyDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.updateManager.scheduleUpdate();
		dialog.updateManager.remindMeOnNextStart(true);
		dialog.setReturnCode(Window.OK);
		dialog.close();
	}

}
