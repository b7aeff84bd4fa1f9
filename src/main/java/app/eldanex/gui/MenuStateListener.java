package app.eldanex.gui;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;

/**
 * Updates the View menu each time it opens.
 */
class MenuStateListener extends MenuAdapter {
	final ViewMenu owner;

	MenuStateListener(ViewMenu owner) {
		this.owner = owner;
	}

	@Override
	public void menuShown(MenuEvent e) {
		// This runs on every opening, so the menu reflects the state at that moment.
		owner.updateMenuState();
	}
}
