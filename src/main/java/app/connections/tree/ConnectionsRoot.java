/*
 * Connections group shown in the tree, labelled with its count of visible connections and bound to
 * the connection manager's shared instance; it matches MongoDbHandler nodes and dispatches itself
 * to visitors.
 */
package app.connections.tree;

import app.utils.connman.ConnectionManager2;
import t3.utils.gui.icons.GuiIcon;

public class ConnectionsRoot extends ConnectionGroup implements DocsViewController {

    public ConnectionsRoot(FolderNode rootNode) {
        super(rootNode, ConnectionManager2.getInstance());
    }

    @Override
    public String getName() {
        // Example: a top-level group with three non-folder items reads "My connections (3)".
        String prefix = isTopLevel() ? "My" : "Shared";
        return prefix + " connections (" + countVisibleConnections() + ")";
    }

    @Override
    public GuiIcon getIcon() {
        return GuiIcon.FolderConnections;
    }

    @Override
    public boolean matches(TreeNode other) {
        return other instanceof MongoDbHandler;
    }

    @Override
    public void accept(ElementVisitor visitor) {
        visitor.visit(this);
    }

}
