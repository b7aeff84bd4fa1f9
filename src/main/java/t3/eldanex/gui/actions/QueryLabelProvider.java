/*
 * Label provider for the bookmark panel's tree that labels a TreeNode with its name and its
 * registry icon, and draws folder nodes in the dialog title font. Other elements fall back to the
 * ColumnLabelProvider defaults.
 */
package t3.eldanex.gui.actions;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

import app.connections.tree.FolderNode;
import app.connections.tree.TreeNode;
import app.utils.gui.FontKeys;
import app.utils.gui.FontManager;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.widgets.SwtUtils;

class QueryLabelProvider extends ColumnLabelProvider {
    final BookmarkPanel owner;

    QueryLabelProvider(BookmarkPanel panel) {
        owner = panel;
        super();
    }

    @Override
    public String getText(Object o) {
        if (o instanceof TreeNode)
            return ((TreeNode) o).getName();

        // Non-node elements get the inherited label rather than null.
        return super.getText(o);
    }

    @Override
    public Image getImage(Object o) {
        if (o instanceof TreeNode) {
            return IconRegistry2.getIcon(((TreeNode) o).getIcon());
        }

        return super.getImage(o);
    }

    /**
     * Folders are tested apart from other nodes, so a plain TreeNode keeps the default font. The
     * folder font is fetched from the font manager for the current display.
     */
    @Override
    public Font getFont(Object o) {
        if (o instanceof FolderNode) {
            return FontManager.getFontForDisplay(FontKeys.DIALOG_TITLE_MAIN_FONT, SwtUtils.getDisplay());
        }

        return super.getFont(o);
    }
}
