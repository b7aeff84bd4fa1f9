/*
 * Supplies the tree of resources that can be placed in a shared folder. The roots are rebuilt in
 * one of two ways: from the local resources folder plus one node per cached shared folder, or from
 * a list of connections wrapped in handler nodes. When the viewer asks for children, FolderNode
 * entries skip one level of the node hierarchy, and getParent mirrors that skip. Branches that
 * contain no non-selectable node are filtered out.
 */
package app.sharing.roles;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

import org.pmw.tinylog.Logger;

import t3.veltavio.connection.SqlConnection;
import app.model.ResourceType;
import app.model.ShareableResource;
import app.cache.FolderCache;
import app.connections.tree.FolderNode;
import app.connections.tree.LocalResourcesFolder;
import app.connections.tree.MongoDbHandler;
import app.connections.tree.SharedFolderNode;
import app.connections.tree.SqlHandler;
import app.connections.tree.TreeContentProviderBase;
import app.connections.tree.TreeNode;
import app.utils.connman.Connection2;
import app.utils.connman.Connection4;

public class SharedFolderTreeContentProvider extends TreeContentProviderBase {

    public SharedFolderTreeContentProvider(ResourceType type) {
        reload(type);
    }

    public SharedFolderTreeContentProvider(List<Connection2> connections) {
        setConnections(connections);
    }

    public void reload(ResourceType fileType) {
        // Roots are cleared first, so a repeated reload replaces the tree rather than adding to
        // it; each root is loaded right after it is added.
        roots.clear();

        LocalResourcesFolder localResourcesFolder = new LocalResourcesFolder(fileType);
        roots.add(localResourcesFolder);
        localResourcesFolder.load();

        FolderCache.INSTANCE.getSharedFolders().forEach(folder -> {
            Logger.debug("Adding folder {} created at {} in new Folder", folder.getName(), folder.getId().getDate().toString());
            SharedFolderNode folderNode = new SharedFolderNode(folder, fileType);
            roots.add(folderNode);
            folderNode.load();
        });
    }

    public void setConnections(List<Connection2> connections) {
        roots.clear();
        // Connection4 instances become MongoDbHandler roots and SqlConnection instances become
        // SqlHandler roots; any other connection type is left out.
        connections.forEach(connection -> {
            ShareableResource newFolder = connection.getShareableResource();
            if (connection instanceof Connection4) {
                roots.add(new MongoDbHandler(newFolder, null));
            } else if (connection instanceof SqlConnection) {
                roots.add(new SqlHandler(newFolder, null));
            }
        });
    }

    @Override
    public Object[] getElements(Object inputElement) {
        if (inputElement instanceof List<?>) {
            // Non-folder items always pass. A FolderNode is hidden when all its leaf nodes are
            // entirely excluded, which includes a folder with no leaf nodes at all, since allMatch
            // on an empty stream is true.
            return ((List<?>) inputElement).stream().filter(c -> !(c instanceof FolderNode) || !((FolderNode) c).getLeafNodes().stream().allMatch(this::isEntirelyExcluded)).toArray();
        }
        return new Object[0];
    }

    @Override
    public Object[] getChildren(Object element) {
        if (element instanceof TreeNode) {
            TreeNode parent = (TreeNode) element;
            if (element instanceof FolderNode) {
                // For a folder, the children shown are those of its first child node, so that
                // intermediate level never appears in the viewer.
                parent = (TreeNode) new ArrayList<>(parent.getChildNodes()).get(0);
            }
            return ((Collection<TreeNode>) parent.getChildNodes()).stream()
                    .filter(Predicate.not(this::isEntirelyExcluded))
                    .toArray();
        }

        return new Object[0];
    }

    @Override
    public Object getParent(Object element) {
        if (element instanceof TreeNode) {
            TreeNode parent = (TreeNode) element;
            // Mirrors getChildren: when the grandparent is a FolderNode, the skipped middle level
            // is passed over and the FolderNode is returned as the parent.
            if (parent.getParentNode() != null && parent.getParentNode().getParentNode() instanceof FolderNode) {
                parent = parent.getParentNode();
            }
            return parent.getParentNode();
        }

        return null;
    }

    @Override
    public boolean hasChildren(Object element) {
        if (element instanceof TreeNode) {
            // Uses the filtered children, so a node whose children are all excluded shows no
            // expand arrow.
            return getChildren((TreeNode) element).length != 0;
        }
        return false;
    }

    /**
     * A non-selectable node is never excluded. A selectable node is excluded only when every child
     * is excluded, so a selectable node with no children is excluded, and a chain of selectable
     * nodes survives only if a non-selectable node sits somewhere below it.
     */
    private boolean isEntirelyExcluded(TreeNode element) {
        if (!element.isSelectable()) {
            return false;
        }
        boolean result = true;
        for (TreeNode child : (Collection<TreeNode>) element.getChildNodes()) {
            result &= isEntirelyExcluded(child);
        }
        return result;
    }
}
