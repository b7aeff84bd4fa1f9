/*
 * On selection, asks the update manager to skip this version and closes the update-available
 * dialog without setting a return code.
 */
package t3.utils.gui.renewal;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SkipVersionListener extends SelectionAdapter {

	final UpdateAvailableDialog dialog;

	SkipVersionListener(UpdateAvailableDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.updateManager.skipThisVersion();
		dialog.close();
	}

}
