/*
 * Gives each bookmark tree row the status image its owning panel reports for that node; other
 * label behaviour is inherited.
 */
package t3.eldanex.gui.actions;

import org.eclipse.swt.graphics.Image;

import app.connections.tree.TreeNode;

class BookmarkTreeLabelProvider extends TooltipLabelProvider {
    final BookmarkPanel panel;

    BookmarkTreeLabelProvider(BookmarkPanel panel) {
        this.panel = panel;
    }

    @Override
    public Image getImage(Object element) {
        // The cast assumes every element in this tree is a TreeNode.
        return panel.getStatusImage((TreeNode) element);
    }
}
