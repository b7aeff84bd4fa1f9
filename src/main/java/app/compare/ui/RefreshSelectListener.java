package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Listener that runs the container's remove-field action.
 */
class RefreshSelectListener extends SelectionAdapter {
	/**
	 * Reference to the comparison panel
	 */
	final SyncViewHolder holder;

	/**
	 * Keeps the holder whose context handles the action.
	 */
	RefreshSelectListener(SyncViewHolder outer) {
		this.holder = outer;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Removes the focused field (a focused document is deleted).
		holder.container.onRemoveField();
	}
}
