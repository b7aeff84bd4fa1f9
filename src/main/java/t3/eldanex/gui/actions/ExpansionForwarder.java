/*
 * Tree viewer listener that selects the expanded element in the owning target dialog each time a
 * node is expanded.
 */
package t3.eldanex.gui.actions;

import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;

class ExpansionForwarder implements ITreeViewerListener {
    final TargetDialogBase owner;

    ExpansionForwarder(TargetDialogBase dialog) {
        owner = dialog;
    }

    /**
     * Collapsing changes nothing, so the current selection stays where it was.
     */
    @Override
    public void treeCollapsed(TreeExpansionEvent event) {
    }

    @Override
    public void treeExpanded(TreeExpansionEvent event) {
        owner.selectTreeElement(event.getElement());
    }
}
