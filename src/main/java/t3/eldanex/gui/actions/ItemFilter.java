/*
 * Viewer filter that narrows a tree to one target node. The target passes when it is a folder, and
 * any other element passes only when the owning panel's isAncestor(target, element) holds.
 */
package t3.eldanex.gui.actions;

import java.util.Objects;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

import app.connections.tree.FolderNode;
import app.connections.tree.TreeNode;

class ItemFilter extends ViewerFilter {
    final TreeNode target;
    final FolderFilterSelectionListener owner;

    ItemFilter(FolderFilterSelectionListener listener, TreeNode node) {
        owner = listener;
        target = node;
        super();
    }

    @Override
    public boolean select(Viewer viewer, Object parentElement, Object element) {
        if (element instanceof FolderNode && Objects.equals(target, element)) return true;
        // Elements that reach this line are cast to TreeNode, so the viewer must hold only
        // TreeNode elements.
        return owner.panel.isAncestor(target, (TreeNode) element);
    }
}
