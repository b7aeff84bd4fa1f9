package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Import: opens the import wizard for the selected database or collection.
 */
class ActionItemListener extends SelectionAdapter {
	final ConnectionTreeView owner;

	ActionItemListener(ConnectionTreeView owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The import target is whatever folder is active in the tab area when the click happens.
		owner.appWindow.runImport(owner.appWindow.getTabArea().getActiveFolder());
	}
}
