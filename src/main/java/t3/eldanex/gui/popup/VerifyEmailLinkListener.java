package t3.eldanex.gui.popup;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.eldanex.gui.AppWindow;
import t3.common.importdialog.EmailVerificationDialog;

/**
 * The "verify your email" link of the not-verified warning: the warning closes and the email
 * verification dialog opens in its place.
 */
class VerifyEmailLinkListener extends SelectionAdapter {

	final RefreshResourcesListener owner;
	final AtomicReference<Dialog> dialog;

	VerifyEmailLinkListener(RefreshResourcesListener owner, AtomicReference<Dialog> dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The reference can still be empty; then only the verification dialog opens.
		if (dialog.get() != null) {
			dialog.get().close();
		}
		EmailVerificationDialog.showIfUnverified(AppWindow.getShell(), "Shared folders",
			"create and receive shared folders", "My resources");
	}
}
