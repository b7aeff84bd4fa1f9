/*
 * Selection handler that opens the panel's query JSON editor and only then marks the top-level tab
 * as the active tab kind.
 */
package t3.utils.findquery;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.TabKind;

class ResetListener extends SelectionAdapter {

	final QueryTabBase panel;

	ResetListener(QueryTabBase panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent arg0) {
			panel.openQueryJsonEditor();

			panel.activeTabKind = TabKind.TOP_LEVEL_TAB;
	}

	

}
