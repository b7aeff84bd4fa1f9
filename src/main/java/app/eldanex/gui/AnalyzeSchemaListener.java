package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Analyze Schema of the selected collection.
 */
class AnalyzeSchemaListener extends SelectionAdapter {
	final ConnectionTreeView owner;

	AnalyzeSchemaListener(ConnectionTreeView owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The app window decides which collection's schema is shown; the event is not read.
		owner.appWindow.openSchemaTab();
	}
}
