/*
 * Required update-ready dialog. Remind later is bound to RemindLaterListener2 and disabled once
 * the update manager has no reminders left. Closing without OK defers the update or forces it.
 */
package t3.utils.gui.renewal;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;

import app.utils.online.updates.UpdateManager;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.SwtUtils;

public class UpdateRequiredDialog extends UpdateReadyDialog {

	public UpdateRequiredDialog(UpdateManager manager, String message) {
		super(manager, message);
	}

	@Override
	public void create() {
		super.create();

		// Despite the variable name, this is the remind-later button, id 24, from
		// UpdateReadyDialog's bar.
		Button showInNextStartButton = getButton(remindLaterButtonId);
		showInNextStartButton.addSelectionListener(new RemindLaterListener2(this));

		// closing the dialog without choosing an option defers the update, or forces it when no reminders are left
		getShell().addListener(SWT.Close, event -> {
			// The update-now and next-start listeners set OK, so those paths leave this handler at
			// once.
			if (getReturnCode() == Window.OK)
				return;

			if (updateManager.getRemindMeLaterCount() > 0) {
				updateManager.remindMeOnNextStart(false);

			} else {
				boolean offer = MessageDialogs.confirmYesNo(getShell(), "Please update Nimbus Client",
						"To continue using Nimbus Client, you must update to the latest version.\n\n" +
								"Would you like to update now? (If you select \"No\" Nimbus Client will exit)");
				if (offer) {
					// Installs right away, like UpdateNowListener, but without its restart
					// confirmation.
					updateManager.update();
				} else {
					// Answering no ends the JVM with status 0.
					System.exit(0);
				}
			}
		});

		// no reminders left
		if (updateManager.getRemindMeLaterCount() <= 0)
			showInNextStartButton.setEnabled(false);
	}

	@Override
	protected Point getInitialSize() {
		return new Point(SwtUtils.scaleX(710), SwtUtils.scaleY(550));
	}

}
