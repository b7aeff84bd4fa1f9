/*
 * Shows a node's position as a qualified name. It walks up the parent chain, noting the
 * connection, database, collection and index nodes it meets, and joins their labels from the
 * viewer's label provider. The foreground is the node's own color, but only while the connection
 * coloring feature is on.
 */
package t3.utils.treeview;

import java.util.Optional;

import org.eclipse.swt.graphics.Color;

import app.utils.AppFeature;
import app.utils.AppInfo;
import t3.utils.columns.LabelProviderBase;

class QualifiedNameLabelProvider extends LabelProviderBase {
    final BaseNode viewer;

    QualifiedNameLabelProvider(BaseNode viewer)
    {
        super();
        this.viewer = viewer;
    }

    public Color foregroundOf(TreeNode treeNode)
    {
        if (AppInfo.hasFeature(AppFeature.CONNECTION_COLORING)) {
            return treeNode.getColor();
        }
        return null;
    }

    public String labelOf(TreeNode treeNode)
    {
        ConnectionNode connectionNode = null;
        DatabaseNode databaseNode = null;
        CollectionNode3 collectionNode = null;
        IndexNode idxNode = null;
        TreeNode currentParent = treeNode;
        // Walks to the root; if two nodes of one kind are on the chain, the one nearer the root
        // wins because later matches overwrite earlier ones.
        while (null != currentParent) {
            if (currentParent instanceof ConnectionNode)
                connectionNode = (ConnectionNode) currentParent;
            if (currentParent instanceof DatabaseNode)
                databaseNode = (DatabaseNode) currentParent;
            if (currentParent instanceof CollectionNode3)
                collectionNode = (CollectionNode3) currentParent;
            if (currentParent instanceof IndexNode) idxNode = (IndexNode) currentParent;
            currentParent = currentParent.getParent();
        }

        // Missing levels become empty strings, so an index with no connection above it yields
        // "db.col.idx@".
        String serverName = Optional.ofNullable(connectionNode).map(viewer.labelProvider::getText)
            .orElse("");
        String dbName = Optional.ofNullable(databaseNode).map(viewer.labelProvider::getText).orElse("");
        String colName = Optional.ofNullable(collectionNode).map(viewer.labelProvider::getText)
            .orElse("");
        String idxName = Optional.ofNullable(idxNode).map(viewer.labelProvider::getText).orElse("");
        // The deepest level found picks the format. For index "_id_" in collection "orders" of
        // database "shop" on server "local", the label is "shop.orders._id_@local".
        if (idxNode != null)
        {
            return dbName  + "." + colName + "." + idxName + "@" + serverName;
        }
        if (collectionNode != null)
        {
            return dbName + "." + colName + "@" + serverName;
        }
        if (databaseNode != null)
        {
            return dbName + "@" + serverName;
        }
        if (connectionNode != null)
        {
            // A bare connection node gets a quoted label instead of the @ form; nodes with none of
            // the four kinds above get an empty string.
            return "Connection '" + serverName + "'";
        }
        return "";
    }

    @Override
    public Color getForeground(Object element)
    {
        // The cast is unchecked, so every element must be a TreeNode.
        return foregroundOf((TreeNode) element);
    }

    @Override
    public String getText(Object element)
    {
        return labelOf((TreeNode) element);
    }
}
