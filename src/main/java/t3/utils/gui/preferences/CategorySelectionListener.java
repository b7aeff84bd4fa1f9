package t3.utils.gui.preferences;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A SelectionAdapter implementation that handles selection events for settings categories.
 */
class CategorySelectionListener extends SelectionAdapter {

	final SettingsNode consumerTarget;
	final SettingsGroupPage owner;

	/**
	 * Binds one settings node to its page so the shared handler knows which node was picked.
	 */
	CategorySelectionListener(SettingsGroupPage page, SettingsNode node) {
		owner = page;
		consumerTarget = node;
	}

	/**
	 * Passes the node to the page's selection handler.
	 *
	 * @param event The SelectionEvent that occurred.
	 */
	@Override
	public void widgetSelected(SelectionEvent event) {
		// The handler is read at selection time, so a handler replaced on the page after
		// construction is the one called.
		owner.selectionHandler.accept(consumerTarget);
	}
}
