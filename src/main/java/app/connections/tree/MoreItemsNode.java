/*
 * A childless placeholder shown as "..." at the end of a paged list. loadMore asks its parent,
 * when that parent is a PageableNode, to grow its page by the default page size and reload.
 */
package app.connections.tree;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

import t3.utils.gui.icons.GuiIcon;

/**
 * Terminator node for paged trees.
 */
public class MoreItemsNode extends TreeNode implements NodeVisitable {
    protected MoreItemsNode(final TreeNode parent) {
        super(parent);
    }

    @Override
    public void load() {
        // no-op
    }

    @Override
    public String getName() {
        return "...";
    }

    @Override
    public GuiIcon getIcon() {
        return null;
    }

    @Override
    public Collection getChildNodes() {
        return Collections.emptyList();
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    /**
     * Does nothing when the parent is not pageable.
     */
    void loadMore() {
        final TreeNode parent = getParentNode();
        if (parent instanceof PageableNode) {
            ((PageableNode)parent).loadMore(PageableNode.DEFAULT_PAGE_SIZE);
        }
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The name is always "...", so two placeholders are equal only when they sit under the
        // same parent instance; hashCode uses the same parts.
        return getName().equals(((MoreItemsNode)o).getName()) && getParentNode() == ((MoreItemsNode)o).getParentNode();
    }

    @Override
    public int hashCode() {
        return Objects.hash(getParentNode(), getClass(), getName());
    }

    @Override
    public boolean hasChildren() {
        return false;
    }

    @Override
    public void accept(final ElementVisitor visitor) {
        visitor.visit(this);
    }
}
