/*
 * Guava predicate that accepts a DiffItem only when its diff type is among the view's
 * visibleStates; apply casts every element to DiffItem.
 */
package app.compare.ui;

import com.google.common.base.Predicate;

import app.compare.treeview.DiffItem;

class MatchFilter implements Predicate {

	final SyncViewContainer view;

	MatchFilter(SyncViewContainer view) {
		this.view = view;
	}

	public boolean matches(DiffItem element) {
		return view.visibleStates.contains(element.getDiffType());
	}

	@Override
	public boolean apply(Object element) {
		return matches((DiffItem) element);
	}
}
