package t3.eldanex.gui.q.fieldchange;

import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;

/**
 * The tree creates the items of embedded fields only when their parent is expanded, so the check
 * states are applied to them again then.
 */
class ExpandChildrenListener implements ITreeViewerListener {
    final DialogOwner owner;

    ExpandChildrenListener(DialogOwner owner) {
        this.owner = owner;
    }

    @Override
    public void treeExpanded(TreeExpansionEvent event) {
        // The viewer adds the child items after this event, so the states are applied afterwards.
        event.getTreeViewer().getControl().getDisplay().asyncExec(() -> {
            // The dialog can close before the queued runnable runs, and refreshing a disposed tree
            // would throw.
            if (!event.getTreeViewer().getControl().isDisposed()) {
                owner.fieldChecker.refreshAll();
            }
        });
    }

    @Override
    public void treeCollapsed(TreeExpansionEvent event) {
    }
}
