package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.endpoint.Endpoint;

/**
 * Listener that runs the context's array element copy action for the source side.
 */
class SourceSelectListener extends SelectionAdapter {
	/**
	 * Reference to the comparison panel
	 */
	final SyncViewHolder holder;

	/**
	 * Keeps the holder so the action is looked up through its context at click time.
	 */
	SourceSelectListener(SyncViewHolder outer) {
		this.holder = outer;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The copy is performed by the context for the source endpoint.
		holder.container.copyArrayElementToLocation(Endpoint.SOURCE);
	}
}
