/*
 * Keeps the source and target trees aligned after the viewer expands or collapses a node: both
 * events call the container's syncTopItem with the source tree first and the target tree second.
 */
package app.compare.ui;

import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;

class SyncViewExpansionListener implements ITreeViewerListener {

    public void treeCollapsed(TreeExpansionEvent e) {
        owner.syncTopItem(owner.sourceView.getTreeView().getTree(),
                owner.targetView.getTreeView().getTree());
    }

    SyncViewExpansionListener(SyncViewContainer container) {
        owner = container;
    }

    public void treeExpanded(TreeExpansionEvent e) {
        owner.syncTopItem(owner.sourceView.getTreeView().getTree(),
                owner.targetView.getTreeView().getTree());
    }

    final SyncViewContainer owner;

}
