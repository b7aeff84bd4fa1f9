/*
 * Context menu handler that opens the view's export wizard by calling onChange when Export
 * Documents is selected.
 */
package t3.utils.docsview.livecursor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExportSelectionListener extends SelectionAdapter {
	final AbstractLiveCursorView view;

	ExportSelectionListener(AbstractLiveCursorView view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		view.onChange();
	}
}
