/*
 * Tree viewer that keeps the bookmark tree's content provider in step with the user's expanding
 * and collapsing. Each expand or collapse event whose tree item holds a TreeNode is first reported
 * to the provider, and only then passed to the standard viewer handling, so the provider's record
 * is updated before the default handling runs.
 */
package t3.eldanex.gui.actions;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

import app.connections.tree.TreeNode;

class ExpandableTreeViewer extends TreeViewer {
    final BookmarkTree owner;

    ExpandableTreeViewer(BookmarkTree bookmarkTree, Tree tree) {
        owner = bookmarkTree;
        super(tree);
    }

    @Override
    protected void handleTreeExpand(TreeEvent event) {
        Widget item = event.item;

        // Items with no data, or with data other than a TreeNode, skip the provider but still get
        // the default handling below.
        if (item instanceof TreeItem) {
            Object data = ((TreeItem)item).getData();

            if (data instanceof TreeNode) {
                TreeNode node = (TreeNode) data;
                owner.contentProvider.expandNode(node);
            }
        }

        super.handleTreeExpand(event);
    }

    @Override
    protected void handleTreeCollapse(TreeEvent event) {
        Widget item = event.item;

        if (item instanceof TreeItem) {
            Object data = ((TreeItem)item).getData();

            if (data instanceof TreeNode) {
                TreeNode node = (TreeNode) data;
                // The content provider forgets the collapsed node's stored expansion.
                owner.contentProvider.notifyCollapsed(node);
            }
        }

        super.handleTreeCollapse(event);
    }
}
