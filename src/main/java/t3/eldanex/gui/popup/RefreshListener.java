/*
 * Selection handler that first closes the dialog held in the shared reference, then shows the
 * email verification prompt for refreshing the My Resources pane when the user is unverified.
 */
package t3.eldanex.gui.popup;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.eldanex.gui.AppWindow;
import t3.common.importdialog.EmailVerificationDialog;

class RefreshListener extends SelectionAdapter {

	final RefreshResourcesListener owner;

	/**
	 * Raw reference read at click time; by then its value must be a JFace Dialog, or the cast
	 * throws.
	 */
	final AtomicReference dialogRef;

	RefreshListener(RefreshResourcesListener owner, AtomicReference dialogRef) {
		this.owner = owner;
		this.dialogRef = dialogRef;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		((Dialog) dialogRef.get()).close();
		
		EmailVerificationDialog.showIfUnverified(AppWindow.getShell(),
			"Refresh My Resources pane",
			"refresh My Resources pane",
			"Resource pane");
	}
}
