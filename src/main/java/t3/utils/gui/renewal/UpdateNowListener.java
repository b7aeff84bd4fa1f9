/*
 * Asks for confirmation first because updating restarts the application. Only on yes does it start
 * the update, set OK and close; otherwise the dialog stays open.
 */
package t3.utils.gui.renewal;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.AppInfo;
import t3.utils.gui.dialogs.MessageDialogs;

class UpdateNowListener extends SelectionAdapter {

	final UpdateReadyDialog dialog;

	UpdateNowListener(UpdateReadyDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (MessageDialogs.confirmWithLabel(dialog.getShell(), "Update now", AppInfo.getName() + " will restart. Are you sure you want to proceed?", "Update now")) {
			dialog.updateManager.update();
			dialog.setReturnCode(Window.OK);
			dialog.close();
		}
	}

}
