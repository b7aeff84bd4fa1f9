/*
 * Base for dialogs that offer an update ready to install: update now, update on next start and
 * remind later. It wires the first two to their listeners and puts the focus on update now. Remind
 * later is left to subclasses, which attach their own listener after calling create.
 */
package t3.utils.gui.renewal;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import app.utils.Platform2;
import app.utils.AppInfo;
import app.utils.online.updates.UpdateManager;

public abstract class UpdateReadyDialog extends UpdateDialogBase {

	/**
	 * Same values as DownloadDialogBase's ids; UpdateAvailableDialog uses 25 for its skip button.
	 */
	protected final int updateNowButtonId = 22;
	protected final int updateNextStartButtonId = 23;
	protected final int remindLaterButtonId = 24;

	public UpdateReadyDialog(UpdateManager manager, String message) {
		super(manager, message);
	}

	@Override
	public void create() {
		// The button bar exists only after super.create, so the lookups below must follow it.
		super.create();

		Button updateNowButton = getButton(updateNowButtonId);
		updateNowButton.addSelectionListener(new UpdateNowListener(this));
		updateNowButton.setFocus();

		Button updateNextStartButton = getButton(updateNextStartButtonId);
		updateNextStartButton.addSelectionListener(new UpdateNextStartListener(this));
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// On Windows the default update-now button goes first; elsewhere the order is reversed so
		// that it is last.
		if (Platform2.isWindows()) {
			createButton(parent, updateNowButtonId, "Update now", true);
			createButton(parent, updateNextStartButtonId, "Update on next " + AppInfo.getName() + " start", false);
			createButton(parent, remindLaterButtonId, "Remind me later", false);
		} else {
			createButton(parent, remindLaterButtonId, "Remind me later", false);
			createButton(parent, updateNextStartButtonId, "Update on next " + AppInfo.getName() + " start", false);
			createButton(parent, updateNowButtonId, "Update now", true);

		}
	}

	@Override
	protected String getTitleText() {
		return "Update Ready";
	}

	@Override
	protected String getMessageText() {
		return "A new version of " + AppInfo.getName() + " is ready to be installed.";
	}
}
