package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.ActionMenuItem;

/**
 * Drops the key order chosen for the active tree or table view, so it shows the keys in the
 * default order again.
 */
class FilterSelectionAdapter extends SelectionAdapter {
	final DocumentViewBase owner;

	FilterSelectionAdapter(DocumentViewBase owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Radio items also fire on deselection; only the newly selected item acts.
		if (((ActionMenuItem) e.getSource()).getSelection()) {
			// Passing null drops the chosen order. Each view is handled only when it is the active
			// one.
			if (owner.isTreeView()) {
				owner.resultsView.getTreeView().applySortOrder(null);
			}
			if (owner.isTableView()) {
				owner.resultsView.getTableView().applySortOrder(null);
			}
		}
	}
}
