/*
 * Optional update-ready dialog: it adds a skip button to UpdateReadyDialog's three buttons. It
 * wires remind-later and skip to listeners that act on the update manager and close the dialog
 * without an OK result.
 */
package t3.utils.gui.renewal;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import app.utils.Platform2;
import app.utils.online.updates.UpdateManager;
import t3.utils.widgets.SwtUtils;

public class UpdateAvailableDialog extends UpdateReadyDialog {

	/**
	 * Comes after the base ids 22 to 24.
	 */
	private final int skipButtonId = 25;

	public UpdateAvailableDialog(UpdateManager manager, String message) {
		super(manager, message);
	}

	@Override
	public void create() {
		// The skip button already exists here, since super.create builds the bar through the
		// override below.
		super.create();
		Button remindLaterButton = getButton(remindLaterButtonId);
		remindLaterButton.addSelectionListener(new RemindLaterListener(this));

		Button skipButton = getButton(skipButtonId);
		skipButton.addSelectionListener(new SkipVersionListener(this));
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Skip goes after the base buttons on Windows and before them elsewhere, to match the base
		// class's reversed order.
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
		return new Point(SwtUtils.scaleX(950), SwtUtils.scaleY(550));
	}

}
