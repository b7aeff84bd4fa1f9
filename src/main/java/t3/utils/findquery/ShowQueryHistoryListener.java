package t3.utils.findquery;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the query history on every selection.
 */
class ShowQueryHistoryListener extends SelectionAdapter {
	
	final QueryTabBase panel;
	
	ShowQueryHistoryListener(QueryTabBase panel) {
		this.panel = panel;
	}

	/**
	 * Ignores the event details and leaves all the work to the panel's showQueryHistory.
	 */
	public void widgetSelected(SelectionEvent e) {
		panel.showQueryHistory();
	}
}
