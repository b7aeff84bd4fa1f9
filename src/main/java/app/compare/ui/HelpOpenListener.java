/*
 * Selection handler that creates a new InfoDialog parented on the view's shell and opens it each
 * time it fires.
 */
package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.compare.ui.InfoDialog;

class HelpOpenListener extends SelectionAdapter {

	final SyncViewContainer view;

	HelpOpenListener(SyncViewContainer documentPair) {
		this.view = documentPair;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		InfoDialog infoDialog = new InfoDialog(this.view.getShell());
		infoDialog.open();
	}
}
