package t3.compare.ui;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;

/**
 * Rebuilds the context menu of the source or target tree before it shows.
 */
class TreeMenuListener extends MenuAdapter {

	final ComparisonTab owner;
	final SourceLabelProvider origin;

	TreeMenuListener(ComparisonTab owner, SourceLabelProvider origin) {
		this.owner = owner;
		this.origin = origin;
	}

	@Override
	public void menuShown(MenuEvent e) {
		// Runs each time the menu is about to show; origin tells the owner which tree it belongs
		// to.
		owner.rebuildContextMenu(origin);
	}
}
