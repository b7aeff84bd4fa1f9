package t3.eldanex.gui.actions;

import org.eclipse.swt.graphics.Image;

import t3.resources.tree.nodes.TreeNode;

class BookmarkTreeLabelProvider extends TooltipLabelProvider {
    final BookmarkTreePanel panel;

    BookmarkTreeLabelProvider(BookmarkTreePanel panel) {
        this.panel = panel;
    }

    @Override
    public Image getImage(Object element) {
        // Assumes every element is a TreeNode; the panel picks the icon.
        return panel.getNodeImage((TreeNode) element);
    }
}
