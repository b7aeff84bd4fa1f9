package app.utils;

import java.util.Objects;
import java.util.UUID;

import org.eclipse.swt.widgets.TreeItem;

import app.utils.connman.Connection3;
import t3.utils.treeview.DatabaseNode;
import t3.utils.treeview.TreeNode;

/**
 * Finds items of the connection trees (connection, database, collection nodes) among the tree
 * items created so far; children of items never expanded have no items and are not found.
 */
public final class TreeItemFinder {

    private TreeItemFinder() {
    }

    /** The first item, at any depth, whose data equals the given object; null if there is none. */
    public static TreeItem find(TreeItem[] items, Object data) {
        // Null data never matches, so items without data are never returned.
        if (items == null || data == null) {
            return null;
        }
        for (TreeItem item : items) {
            // Disposed items are skipped because getData or getItems on them would throw an
            // SWTException. Their subtrees are skipped too.
            if (item.isDisposed()) {
                continue;
            }
            if (Objects.equals(item.getData(), data)) {
                return item;
            }
            // The search is depth-first, so an item's descendants are searched before its later
            // siblings.
            TreeItem found = find(item.getItems(), data);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The item of the database of the given connection; null if there is none. */
    public static TreeItem findItem(TreeItem[] items, UUID connectionId, String databaseName) {
        if (items == null) {
            return null;
        }
        for (TreeItem item : items) {
            if (item.isDisposed()) {
                continue;
            }
            Object data = item.getData();
            // With a null connectionId, the first database of that name under any connection wins.
            if (data instanceof DatabaseNode && isOf((DatabaseNode) data, connectionId)
                    && Objects.equals(((DatabaseNode) data).getName(), databaseName)) {
                return item;
            }
            TreeItem found = findItem(item.getItems(), connectionId, databaseName);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The item of the collection in the database of the given connection; null if there is none. */
    public static TreeItem findItem(TreeItem[] items, UUID connectionId, String databaseName, String collectionName) {
        TreeItem database = findItem(items, connectionId, databaseName);
        // Only the found database's subtree is searched, so a collection of the same name under
        // another database is never returned.
        return database == null ? null : findNamed(database.getItems(), collectionName);
    }

    private static TreeItem findNamed(TreeItem[] items, String name) {
        for (TreeItem item : items) {
            if (item.isDisposed()) {
                continue;
            }
            Object data = item.getData();
            // Any non-database node with that name matches, at any depth below the database.
            if (data instanceof TreeNode && !(data instanceof DatabaseNode)
                    && Objects.equals(((TreeNode) data).getName(), name)) {
                return item;
            }
            TreeItem found = findNamed(item.getItems(), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean isOf(TreeNode node, UUID connectionId) {
        if (connectionId == null) {
            return true;
        }
        Connection3 connection = node.getConnection();
        // A node without a connection never matches a given connectionId.
        return connection != null && connectionId.equals(connection.getInfoUuid());
    }
}
