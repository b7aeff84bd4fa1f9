/*
 * Selection handler that shows the status log of the operation selected in the operations pane,
 * and does nothing when none is selected.
 */
package t3.eldanex.gui.popup;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenItemListener extends SelectionAdapter {

	final OperationsPane pane;

	OpenItemListener(OperationsPane pane) {
		this.pane = pane;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		pane.getSelectedOperation().ifPresent(task -> {
			pane.operationsTree.showStatusLog(task);
		});
	}
}
