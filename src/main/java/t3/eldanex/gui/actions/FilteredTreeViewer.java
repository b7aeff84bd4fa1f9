/*
 * Tree viewer for the bookmark panel that reports each expand and collapse of a TreeNode item to
 * the panel's content provider before the standard handling runs. It also skips the no-argument
 * refresh while the panel's refreshSuppressed flag is set.
 */
package t3.eldanex.gui.actions;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

import app.connections.tree.TreeNode;

class FilteredTreeViewer extends TreeViewer {
    final BookmarkPanel owner;

    FilteredTreeViewer(BookmarkPanel panel, Tree tree) {
        owner = panel;
        super(tree);
    }

    /**
     * Items whose data is not a TreeNode go straight to the default expand handling.
     */
    @Override
    protected void handleTreeExpand(TreeEvent event) {
        Widget item = event.item;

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

    /**
     * While suppression is on, the full refresh is dropped rather than deferred, and nothing here
     * replays it. Only this no-argument overload is guarded, so refreshes of single elements still
     * go through.
     */
    @Override
    public void refresh() {
        if (owner.refreshSuppressed) {
            return;
        }

        super.refresh();
    }
}
