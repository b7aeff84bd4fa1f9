/*
 * Label provider for the bookmark tree that shows each TreeNode by its name, with the icon that
 * its icon key finds in the icon registry.
 */
package t3.eldanex.gui.actions;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import app.connections.tree.TreeNode;
import t3.utils.gui.icons.IconRegistry2;

class IconLabelProvider extends ColumnLabelProvider {
    final BookmarkTree owner;

    IconLabelProvider(BookmarkTree tree) {
        owner = tree;
        super();
    }

    @Override
    public String getText(Object o) {
        if (o instanceof TreeNode) {
            return ((TreeNode)o).getName();
        }

        // Anything that is not a TreeNode gets no text and no image instead of the inherited
        // toString label.
        return null;
    }

    @Override
    public Image getImage(Object o) {
        if (o instanceof TreeNode) {
            return IconRegistry2.getIcon(((TreeNode) o).getIcon());
        }

        return null;
    }
}
