package t3.utils.history;

import java.util.Collection;

import t3.utils.gui.icons.GuiIcon;

/**
 * Describes an object with features required to display it in a tree viewer
 *
 */
public interface TreeItemNode {

    /**
     * @return text for display in the tree viewer
     */
    String getName();

    /**
     * @return {@link GuiIcon} for display in the tree viewer
     */
    GuiIcon getIcon();

    /**
     * @return parent of the object
     */
    TreeItemNode getParent();

    /**
     * @return collection of objects which are child nodes of this one
     */
    Collection getChildren();

    /**
     * True for a node with no parent and also for a child of a root, so both top levels count as
     * root; deeper nodes are not root.
     */
    default boolean isRoot() {
        return getParent() == null || getParent().getParent() == null;
    }

    void dispose();
}
