package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Listener that runs the container's rename-field action.
 */
class ShowDiffListener extends SelectionAdapter {
	/**
	 * Reference to the comparison panel
	 */
	final SyncViewHolder holder;

	/**
	 * Keeps the holder whose context handles the action.
	 */
	ShowDiffListener(SyncViewHolder outer) {
		this.holder = outer;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Renames the focused field.
		holder.container.onDeselectAll();
	}
}
