/*
 * Selection handler that marks the top-level tab as active and clears the panel's default query.
 */
package t3.utils.findquery;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.TabKind;

class ShowAllListener extends SelectionAdapter {

	final QueryTabBase panel;

	ShowAllListener(QueryTabBase panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent arg0) {

		panel.activeTabKind = TabKind.TOP_LEVEL_TAB;
		panel.clearDefaultQuery();
	}

}
