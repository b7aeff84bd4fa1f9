package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Listener that adds an element in table mode and a field otherwise.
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
