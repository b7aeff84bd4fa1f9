/*
 * Tree viewer listener that, on every expand and every collapse, hands both trees to syncTopItem,
 * the source tree first and then the target tree, after the set of visible rows has changed.
 */
package app.compare.ui;

import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;

class TreeExpansionSyncListener implements ITreeViewerListener {

	final DocumentComparePanel tree;

	TreeExpansionSyncListener(DocumentComparePanel tree) {
		this.tree = tree;
	}

	@Override
	public void treeCollapsed(TreeExpansionEvent event) {
		this.tree.syncTopItem(this.tree.sourceView.getTreeView().getTree(), this.tree.targetView.getTreeView().getTree());
	}

	@Override
	public void treeExpanded(TreeExpansionEvent event) {
		this.tree.syncTopItem(this.tree.sourceView.getTreeView().getTree(), this.tree.targetView.getTreeView().getTree());
	}
}
