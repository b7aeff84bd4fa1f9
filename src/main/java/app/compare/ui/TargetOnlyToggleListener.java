package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Listener that asks the context panel to apply its visible states.
 */
class TargetOnlyToggleListener extends SelectionAdapter {
	/**
	 * Reference to the context panel.
	 */
	final SyncViewContainer context;

	/**
	 * Keeps the context whose visible states are applied.
	 */
	TargetOnlyToggleListener(SyncViewContainer outer) {
		this.context = outer;
	}

	/**
	 * The event's contents are ignored. Every selection triggers the same full application of the
	 * visible states.
	 */
	@Override
	public void widgetSelected(SelectionEvent e) {
		// Applies the visible states instead of clearing the selection.
		context.applyVisibleStates();
	}
}
