/*
 * Turns an item selected in the explorer tree into a ConnectionTreeSource for export, or null when
 * the item cannot be exported. toExportSource first runs the exclusion predicates, then checks
 * instanceof in a fixed order, and the first matching branch builds the source from the node's
 * connection info uuid and names. The predicates are public and are also usable one at a time.
 */
package t3.utils.export.source2;

import app.utils.connman.Connection3;
import t3.utils.treeview.BucketNode;
import t3.utils.treeview.CollectionNode;
import t3.utils.treeview.ViewNode;
import t3.utils.treeview.RoleNode;
import t3.utils.treeview.ConnectionNode;
import t3.utils.treeview.DatabaseNode;
import t3.utils.treeview.FunctionItem;
import t3.utils.treeview.IndexGroupNode;
import t3.utils.treeview.IndexNode;
import t3.utils.treeview.DatabaseObjectNode;
import t3.utils.treeview.ObjectNode;
import t3.utils.treeview.PlaceholderNode;
import t3.utils.treeview.TreeNode;
import t3.utils.explorer.node.CollectionsNode;
import t3.utils.explorer.node.FunctionsNode;
import t3.utils.explorer.node.GridFsBucketsNode;
import t3.utils.explorer.node.RolesNode;
import t3.utils.explorer.node.SystemNode;
import t3.utils.explorer.node.UsersNode;
import t3.utils.explorer.node.ViewsNode;

public class ExportSourceRules
{

    public static ConnectionTreeSource toExportSource(Object item)
    {
        // Exclusion checks run before the type dispatch, so a hidden DatabaseObjectNode yields null
        // even though a branch below handles that type.
        if (isTransientItem(item) || isHiddenItem(item))
        {
            return (null);
        }

        // ObjectNode is also counted as a user here, although isTransientItem has already rejected
        // it above.
        if (isFunction(item) || isUser(item) || isRole(item))
        {
            return (null);
        }

        // isSystemCollection holds for every CollectionNode as well as SystemNode, so this rejects
        // each CollectionNode. SystemNode passes through to its own branch further down.
        if (isSystemCollection(item) && !(item instanceof SystemNode))
        {
            return (null);
        }

        if (item instanceof ConnectionNode)
        {
            ConnectionNode node = (ConnectionNode)item;

            return (new ServerSource(node.getConnection().getInfoUuid()));
        }

        if (item instanceof DatabaseNode)
        {
            DatabaseNode node = (DatabaseNode)item;

            return (new DatabaseSource(node.getConnection().getInfoUuid(), node.getName()));
        }

        if (item instanceof CollectionsNode)
        {
            CollectionsNode node = (CollectionsNode)item;

            return (new CollectionsSource(node.getConnection().getInfoUuid(), node.getDatabaseName()));
        }

        if (item instanceof ViewsNode)
        {
            ViewsNode node = (ViewsNode)item;

            return (new ViewsSource(node.getConnection().getInfoUuid(), node.getDatabaseName()));
        }

        if (item instanceof GridFsBucketsNode)
        {
            GridFsBucketsNode node = (GridFsBucketsNode)item;

            // The fully qualified name is needed because the imported explorer GridFsBucketsNode
            // has the same simple name as this package's export source.
            return (new t3.utils.export.source2.GridFsBucketsNode(node.getConnection().getInfoUuid(), node.getDatabaseName()));
        }

        if (item instanceof SystemNode)
        {
            SystemNode node = (SystemNode)item;

            return (new SystemCollectionsNode(node.getConnection().getInfoUuid(), node.getDatabaseName()));
        }

        if (item instanceof BucketNode)
        {
            BucketNode node = (BucketNode)item;

            return (new GridFsBucketSource(
                    node.getConnection().getInfoUuid(),
                    node.getDatabaseName(),
                    node.getName()
                    ));
        }

        // Any DatabaseObjectNode reaching here is not hidden. Its database name comes from the
        // parent node, and the node's own name is used as the collection.
        if (item instanceof DatabaseObjectNode)
        {
            DatabaseObjectNode node = (DatabaseObjectNode)item;

            return (new WholeCollectionSource(
                    node.getConnection().getInfoUuid(),
                    node.getParent().getDatabaseName(),
                    node.getName()));
        }

        // A bare Connection3, as opposed to a tree node, also becomes a whole-server source keyed
        // by its info uuid.
        if (item instanceof Connection3) {
            Connection3 node = (Connection3)item;

            return (new ServerSource(node.getInfoUuid()));
        }
        
        // Any other type gives null. Index and placeholder items have predicates below but no
        // branch here.
        return (null);
    }

    public static boolean isTransientItem(Object item)
    {
        return (item instanceof ObjectNode);
    }

    public static boolean isHiddenItem(Object item)
    {
        // Items that are not DatabaseObjectNode are never hidden.
        return (item instanceof DatabaseObjectNode ? ((DatabaseObjectNode)item).isHidden() : false);
    }

    public static boolean isFunction(Object item)
    {
        return (
                item instanceof FunctionsNode ||
                item instanceof FunctionItem

        );
    }

    public static boolean isUser(Object item)
    {
        return (
                item instanceof UsersNode ||
                item instanceof ObjectNode

        );
    }

    public static boolean isRole(Object item)
    {
        return (
                item instanceof RolesNode ||
                item instanceof RoleNode

        );
    }

    public static boolean isSystemCollection(Object item)
    {
        // terminal item that cannot be exported
        return (
                item instanceof CollectionNode ||
                item instanceof SystemNode
        );
    }

    public static boolean isIndex(Object item)
    {
        return (item instanceof IndexNode || item instanceof IndexGroupNode);
    }

    public static boolean isPlaceholder(Object item)
    {
        return (item instanceof PlaceholderNode);
    }

    /**
     * Unlike the other predicates, this one takes a TreeNode. It holds only for bucket and view
     * nodes.
     */
    public static boolean isServerType(TreeNode item)
    {
        return (
                item instanceof BucketNode ||
                item instanceof ViewNode
                );
    }

}
