package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Remove from list" menu item of the export dialog.
 */
class RemoveSelectedListener extends SelectionAdapter {
	final ExportConnectionsDialog owner;

	RemoveSelectedListener(ExportConnectionsDialog owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// All state lives in the dialog; this listener only forwards the click.
		owner.removeSelected();
	}
}
