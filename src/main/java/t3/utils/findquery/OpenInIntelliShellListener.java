package t3.utils.findquery;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.TabKind;

/**
 * Handles the IntelliShell item of the "Open query in..." menu. The selection event itself is not
 * read.
 */
class OpenInIntelliShellListener extends SelectionAdapter {

	final QueryTabBase panel;

	OpenInIntelliShellListener(QueryTabBase panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent arg0) {
		panel.activeTabKind = TabKind.TOP_LEVEL_TAB;


		// Sets the tab kind and opens the query in IntelliShell; no query runs in this tab.
		panel.openInIntelliShell();

	}

}
