/*
 * Groups SQL connections under a folder node. It claims only SqlHandler nodes as children. Its
 * title says "My" when top level and "Shared" otherwise, with the count from
 * countVisibleConnections, e.g. "My SQL connections (3)".
 */
package app.connections.tree;

import app.utils.connman.SqlConnectionManager;
import t3.utils.gui.icons.GuiIcon;

/**
 * Container node for SQL connections.
 */
public class SqlFolderNode extends ConnectionGroup implements NodeVisitable {

    /**
     * Constructor.
     *
     * @param parent The parent node.
     */
    public SqlFolderNode(final FolderNode parent) {
        super(parent, SqlConnectionManager.getInstance());
    }

    @Override
    public String getName() {
        String tag = isTopLevel() ? "My" : "Shared";
        return tag + " SQL connections (" + countVisibleConnections() + ")";
    }

    @Override
    public GuiIcon getIcon() {
        return GuiIcon.FolderSqlConnections;
    }

    @Override
    public boolean matches(final TreeNode node) {
        // Decides which nodes this group takes as its children.
        return node instanceof SqlHandler;
    }

    @Override
    public void accept(final ElementVisitor visitor) {
        visitor.visit(this);
    }
}
