/*
 * Download dialog for an update that can be postponed only while the update manager still reports
 * reminders. Both remind buttons get counting listeners, and they are disabled once no reminders
 * are left. Closing the shell without an OK result either defers to the next start or, when the
 * count is used up, asks whether to download now and exits the application on refusal.
 */
package t3.utils.gui.renewal;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;

import app.utils.online.updates.UpdateManager;
import app.utils.online.updates.UpdateTrigger;
import t3.eldanex.gui.banner.NotificationFactory;
import t3.eldanex.gui.banner.NotificationSink;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.SwtUtils;

public class RemindableDownloadDialog extends DownloadDialogBase {

	public RemindableDownloadDialog(UpdateManager manager, String message, NotificationSink bannerActions) {
		super(manager, message, bannerActions);
	}

	@Override
	public void create() {
		super.create();

		Button remindNextStartButton = getButton(remindNextStartButtonId);
		Button remindLaterButton = getButton(remindLaterButtonId);

		remindNextStartButton.addSelectionListener(new RemindNextStartListener(this));
		remindLaterButton.addSelectionListener(new RemindLaterCountListener(this));

		// The button listeners set OK before closing, so the branches below act only when the
		// dialog is closed another way.
		getShell().addListener(SWT.Close, event -> {
			if (getReturnCode() != Window.OK) {
				// With reminders left, closing counts the same as remind-on-next-start with false.
				if (updateManager.getRemindMeLaterCount() > 0) {
					updateManager.remindMeOnNextStart(false);
				} else {
					boolean offer = MessageDialogs.confirmYesNo(getShell(), "Please update Nimbus Client",
							"To continue using Nimbus Client, you must update to the latest version.\n\n" +
									"Would you like to download the update now?" +
									" (If you select \"No\" Nimbus Client will exit)");
					if (offer) {
						settings.show(NotificationFactory.updateDownloading());
						updateManager.downloadUpdates("743", new String[] {"-q"}, false, UpdateTrigger.MANUAL);
					} else {
						// Refusing the required download ends the JVM with status 0.
						System.exit(0);
					}
				}
			}
		});

		// A count of 0 or less leaves only download or closing the dialog.
		if (updateManager.getRemindMeLaterCount() <= 0) {
			remindNextStartButton.setEnabled(false);
			remindLaterButton.setEnabled(false);
		}
	}

	@Override
	protected Point getInitialSize() {
		return new Point(SwtUtils.scaleX(800), SwtUtils.scaleY(550));
	}

}
