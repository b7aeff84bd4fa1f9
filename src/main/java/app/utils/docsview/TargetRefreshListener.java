/*
 * Selection listener that forwards every selection to the static documents view's onChange method,
 * without inspecting the event.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TargetRefreshListener extends SelectionAdapter {
	final StaticDocumentsView target;

	TargetRefreshListener(StaticDocumentsView target) {
		this.target = target;
	}

	public void widgetSelected(SelectionEvent e) {
		this.target.onChange();
	}
}
