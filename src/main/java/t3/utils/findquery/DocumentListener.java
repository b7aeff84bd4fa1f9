package t3.utils.findquery;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the insert document dialog of the tab.
 */
class DocumentListener extends SelectionAdapter {

	final QueryTabBase panel;

	DocumentListener(QueryTabBase panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The order is refreshNow(), then onReset(). The event itself is not read.
		panel.refreshNow();
		panel.onReset();
	}
}
