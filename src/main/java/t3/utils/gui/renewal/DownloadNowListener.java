/*
 * Handles a click on the download button: it shows the downloading banner, asks the update manager
 * to start the download, then sets OK and closes the dialog.
 */
package t3.utils.gui.renewal;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.online.updates.UpdateTrigger;
import t3.eldanex.gui.banner.NotificationFactory;

class DownloadNowListener extends SelectionAdapter {

	final DownloadDialogBase dialog;

	DownloadNowListener(DownloadDialogBase dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.settings.show(NotificationFactory.updateDownloading());
		dialog.updateManager.downloadUpdates("743", new String[] {"-q", "-Dinstall4j.keepLog=true"}, false, UpdateTrigger.MANUAL);
		// OK tells RemindableDownloadDialog's close handler that a choice was already made.
		dialog.setReturnCode(Window.OK);
		dialog.close();
	}

}
