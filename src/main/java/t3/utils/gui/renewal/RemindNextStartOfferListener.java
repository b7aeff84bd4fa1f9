/*
 * On selection, asks the update manager to remind on the next start with true and closes the
 * download offer dialog without setting a return code.
 */
package t3.utils.gui.renewal;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemindNextStartOfferListener extends SelectionAdapter {

	final DownloadOfferDialog dialog;

	RemindNextStartOfferListener(DownloadOfferDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.updateManager.remindMeOnNextStart(true);
		dialog.close();
	}

}
