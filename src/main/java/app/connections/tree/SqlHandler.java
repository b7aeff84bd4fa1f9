package app.connections.tree;

import java.util.Objects;
import java.util.concurrent.CompletableFuture;

import app.sharing.invites.ShareItem;
import t3.veltavio.connection.SqlConnection;

/**
 * A shared or user-owned SQL connection. Can be placed under {@link SqlFolderNode}.
 */
public class SqlHandler extends SharedItemNode
        implements NodeVisitable {

    /**
     * Constructor for shared resources.
     *
     * @param resource The resource handle.
     * @param parent   The parent container.
     */
    public SqlHandler(final ShareItem resource, final TreeNode parent) {
        super(resource, parent);
    }

    /**
     * Constructor for user-owned resources.
     *
     * @param resourceId ID of the resource.
     * @param parent     Parent of this node.
     */
    public SqlHandler(final String resourceId, final TreeNode parent) {
        super(resourceId, parent);
    }

    @Override
    public CompletableFuture<SqlConnection> loadContentAsync2() {
        // A null content result is replaced by a new empty SqlConnection, so callers of
        // loadContentAsync2 never receive null.
        return super.loadContentAsync2().thenApply(sqm -> Objects.requireNonNullElseGet(sqm, SqlConnection::new));
    }

    @Override
    public void accept(final ElementVisitor visitor) {
        visitor.visit(this);
    }

}
