/*
 * Optional download offer: the base download dialog plus a skip button. Its remind-later,
 * remind-on-next-start and skip buttons get listeners that act on the update manager and then
 * close without setting OK.
 */
package t3.utils.gui.renewal;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import app.utils.Platform2;
import app.utils.online.updates.UpdateManager;
import t3.eldanex.gui.banner.NotificationSink;
import t3.utils.widgets.SwtUtils;

public class DownloadOfferDialog extends DownloadDialogBase {

	/**
	 * Comes after the base ids 22 to 24 so that getButton returns a different button.
	 */
	private final int skipButtonId = 25;

	public DownloadOfferDialog(UpdateManager manager, String message, NotificationSink bannerActions) {
		super(manager, message, bannerActions);
	}

	@Override
	public void create() {
		// super.create also builds the skip button, through the createButtonsForButtonBar override
		// below, so all three lookups find a button.
		super.create();

		Button nextStartButton = getButton(remindNextStartButtonId);
		Button laterButton = getButton(remindLaterButtonId);
		Button skipButton = getButton(skipButtonId);

		skipButton.addSelectionListener(new SkipVersionOfferListener(this));

		nextStartButton.addSelectionListener(new RemindNextStartOfferListener(this));
		laterButton.addSelectionListener(new RemindLaterOfferListener(this));

	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Skip is placed after the base buttons on Windows and before them elsewhere, which
		// matches the reversed order in the base class.
		if (Platform2.isWindows()) {
			super.createButtonsForButtonBar(parent);
			createButton(parent, skipButtonId, "Skip this version", false);
		} else {
			createButton(parent, skipButtonId, "Skip this version", false);
			super.createButtonsForButtonBar(parent);
		}
	}

	@Override
	protected Point getInitialSize() {
		return new Point(SwtUtils.scaleX(1050), SwtUtils.scaleY(550));
	}

}
