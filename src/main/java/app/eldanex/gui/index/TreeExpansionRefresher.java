/*
 * Tree expansion listener that, on both collapse and expand, records the tab's expanded elements
 * and then saves the tab's own state, in that order.
 */
package app.eldanex.gui.index;

import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;

/** Saves the tree state when nodes are collapsed or expanded. */
class TreeExpansionRefresher implements ITreeViewerListener {

	final IndexManagerTab owner;

	TreeExpansionRefresher(IndexManagerTab owner) {

		this.owner = owner;
	}

	@Override
	public void treeCollapsed(TreeExpansionEvent e) {

		owner.saveExpandedElements();
		owner.saveOwnState();
	}

	@Override
	public void treeExpanded(TreeExpansionEvent e) {

		owner.saveExpandedElements();
		owner.saveOwnState();
	}
}
