/*
 * Content provider for the bookmark panel that runs its updates through the viewer's control and
 * then lets the panel react to the change.
 */
package t3.eldanex.gui.actions;

import java.util.List;

import org.eclipse.jface.viewers.TreeViewer;

import t3.utils.widgets.SwtUtils;

class RefreshingTreeUpdater extends BookmarkTreeContentProvider {
    final BookmarkPanel owner;

    RefreshingTreeUpdater(BookmarkPanel panel, TreeViewer viewer, boolean expanded, boolean sorted) {
        owner = panel;
        super(viewer, expanded, sorted);
    }

    @Override
    public void refreshItems(List list) {
        SwtUtils.runOnViewerControl(viewer, () -> {
            // Redraw is off while items are replaced and tracked items are cleared, so the tree
            // repaints once, after the panel has reacted, and not after every change.
            viewer.getTree().setRedraw(false);
            updateItems(list, viewer);
            clearTrackedItems();

            owner.refreshAfterChange();

            viewer.getTree().setRedraw(true);
        });
    }

    @Override
    public void refreshTree() {
        // The inherited refresh runs first, and only then are the tree redraw and the filter panel
        // refresh run through the viewer's control.
        super.refreshTree();

        SwtUtils.runOnViewerControl(viewer, () -> {
            tree.redraw();
            owner.refreshFilterPanel();
        });
    }
}
