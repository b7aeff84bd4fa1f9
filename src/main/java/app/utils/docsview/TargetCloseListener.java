/*
 * Selection listener that calls onMove on its documents view for every selection event, ignoring
 * event details.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TargetCloseListener extends SelectionAdapter {
	final DocumentsView target;

	TargetCloseListener(DocumentsView view) {
		this.target = view;
	}

	public void widgetSelected(SelectionEvent e) {
		target.onMove();
	}
}
