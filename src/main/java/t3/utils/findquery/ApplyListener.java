/*
 * Selection handler that clears the query of the QueryTabBase panel it was constructed with.
 */
package t3.utils.findquery;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ApplyListener extends SelectionAdapter {

	final QueryTabBase panel;

	ApplyListener(QueryTabBase panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent arg0) {
		panel.clearQuery();
	}
}
