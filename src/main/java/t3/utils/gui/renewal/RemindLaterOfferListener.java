/*
 * On selection, asks the update manager to remind later with true and closes the download offer
 * dialog without setting a return code.
 */
package t3.utils.gui.renewal;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemindLaterOfferListener extends SelectionAdapter {

	final DownloadOfferDialog dialog;

	RemindLaterOfferListener(DownloadOfferDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.updateManager.remindMeLater(true);
		dialog.close();
	}
}
