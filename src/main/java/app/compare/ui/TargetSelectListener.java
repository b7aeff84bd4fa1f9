package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.endpoint.Endpoint;

/**
 * Listener installed in the comparison view that copies the selected items for the target side.
 */
class TargetSelectListener extends SelectionAdapter {
	final SyncViewContainer context;

	/**
	 * Keeps the context that performs the copy.
	 */
	TargetSelectListener(SyncViewContainer outer) {
		this.context = outer;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Copies the selected items using the TARGET endpoint.
		context.copySelectedItems(Endpoint.TARGET);
	}
}
