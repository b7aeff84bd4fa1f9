/*
 * Selection handler that creates a new InfoDialog parented on the dialog's shell and opens it each
 * time it fires.
 */
package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.compare.ui.InfoDialog;

class ShellOpenListener extends SelectionAdapter {

	final MultipleMatchDialog parentView;

	ShellOpenListener(MultipleMatchDialog multipleMatchDialog) {
		parentView = multipleMatchDialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		InfoDialog infoDialog = new InfoDialog(this.parentView.getShell());
		infoDialog.open();
	}
}
