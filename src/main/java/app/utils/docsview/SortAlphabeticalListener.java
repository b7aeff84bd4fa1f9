package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.ActionMenuItem;

/**
 * Applies alphabetical key order to whichever of the tree or table view is active.
 */
class SortAlphabeticalListener extends SelectionAdapter {
	final DocumentViewBase owner;

	SortAlphabeticalListener(DocumentViewBase owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Radio items also fire on deselection; only the newly selected item acts.
		if (((ActionMenuItem) e.getSource()).getSelection()) {
			// The event source must be an ActionMenuItem, or the cast above throws. These are
			// separate checks, so with neither view active nothing is sorted.
			if (owner.isTreeView()) {
				owner.resultsView.getTreeView().applySortOrder(KeyOrder.Alphabetical);
			}
			if (owner.isTableView()) {
				owner.resultsView.getTableView().applySortOrder(KeyOrder.Alphabetical);
			}
		}
	}
}
