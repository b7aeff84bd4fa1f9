package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Listener that runs one of two context actions, depending on whether the table is shown.
 */
class ToggleModeListener extends SelectionAdapter {
	/**
	 * Reference to the comparison panel
	 */
	final SyncViewHolder holder;

	ToggleModeListener(SyncViewHolder outer) {
		this.holder = outer;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The table state is read at click time, so one button serves two actions.
		if (holder.view.isTableShown()) {
			holder.container.onAddElement();
		} else {
			holder.container.onAddField();
		}
	}
}
