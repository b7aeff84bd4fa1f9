/*
 * Base for the dialogs that offer to download an update. It lays out a download button, a
 * remind-on-next-start button and a remind-later button, and wires only the download button to
 * DownloadNowListener. Subclasses call create first and then attach their own listeners to the two
 * remind buttons. The notification sink is kept for DownloadNowListener's downloading banner.
 */
package t3.utils.gui.renewal;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import app.utils.Platform2;
import app.utils.AppInfo;
import app.utils.online.updates.UpdateManager;
import t3.eldanex.gui.banner.NotificationSink;

public abstract class DownloadDialogBase extends UpdateDialogBase {

	/**
	 * Same values as UpdateReadyDialog's ids, and DownloadOfferDialog adds 25 for its skip button.
	 */
	protected final int downloadButtonId = 22;
	protected final int remindNextStartButtonId = 23;
	protected final int remindLaterButtonId = 24;
	protected NotificationSink settings;

	public DownloadDialogBase(UpdateManager manager, String message, NotificationSink bannerActions) {
		super(manager, message);
		settings = bannerActions;
	}

	@Override
	public void create() {
		// Buttons exist only after super.create has built the button bar, so getButton must come
		// after it.
		super.create();

		Button button = getButton(downloadButtonId);
		button.addSelectionListener(new DownloadNowListener(this));

		button.setFocus();
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// On Windows the default download button goes first; elsewhere the order is reversed so
		// that it ends up last.
		if (Platform2.isWindows()) {
			createButton(parent, downloadButtonId, "Download now", true);
			createButton(parent, remindNextStartButtonId, "Remind me on next " + AppInfo.getName() + " start", false);
			createButton(parent, remindLaterButtonId, "Remind me later", false);
		} else {
			createButton(parent, remindLaterButtonId, "Remind me later", false);
			createButton(parent, remindNextStartButtonId, "Remind me on next " + AppInfo.getName() + " start", false);
			createButton(parent, downloadButtonId, "Download now", true);

		}
	}

	@Override
	protected String getTitleText() {
		return "Update Available";
	}

	@Override
	protected String getMessageText() {
		return "A new version of " + AppInfo.getName() + " is ready to be downloaded.";
	}
}
