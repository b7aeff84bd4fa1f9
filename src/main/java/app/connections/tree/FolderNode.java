/*
 * Builds the top level of the navigator tree. With no connection type it creates the MongoDB, SQL
 * and bookmark groups, plus the task group when the shareable-tasks flag is on. With a type it
 * creates only the matching group. load replaces all children each time and then loads each new
 * group. The group fields point to the latest instances, so nodeFor and the getters return them.
 * Fields of groups not built stay null or keep an instance from an earlier load.
 */
package app.connections.tree;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.List;

import app.model.ResourceType;
import app.utils.FeatureFlags;

/**
 * Root of the navigator tree. Contains the child groups for MongoDB connections, SQL connections, tasks and
 * bookmarks, or only the group of the configured connection type.
 */
public abstract class FolderNode extends TopLevelFolderNode {
    /**
     * Set by load, and null until load has built this group.
     */
    private ConnectionsRoot mongoNode;      // Root of all MongoDB connections
    private SqlFolderNode sqlNode;          // Root of all SQL connections
    private TaskFolderNode taskNode;        // Root of all tasks
    private QueryFolder bookmarkNode;       // Root of all bookmarks
    /**
     * Null selects the default layout with every group; otherwise only the group for this type is
     * built.
     */
    private final ResourceType connectionType;

    public FolderNode(final String folderName, final ResourceType connectionType) {
        super(folderName);
        this.connectionType = connectionType;
    }

    @Override
    public void load() {
        if (connectionType == null) { // default config
            // The rebuild runs under the children lock, so other code synchronizing on the same
            // list never sees it half cleared.
            synchronized (children) {
                children.clear();

                children.add(mongoNode = new ConnectionsRoot(this));
                children.add(sqlNode = new SqlFolderNode(this));
                // The task group is added only while the shareable-tasks flag is enabled, so
                // taskNode can stay null.
                if (FeatureFlags.SHAREABLE_TASKS.isEnabled()) {
                    children.add(taskNode = new TaskFolderNode(this));
                }
                children.add(bookmarkNode = new QueryFolder(this));

                // Groups are loaded inside the lock, so their content is in place before other
                // code synchronizing on children sees the new list.
                children.forEach(TreeNode::load);
            }
            return;
        } else {
            synchronized (children) {
                children.clear();
                switch (connectionType) {
                case MONGODB_CONNECTION:
                    children.add(mongoNode = new ConnectionsRoot(this));
                    break;
                case SQL_CONNECTION:
                    children.add(sqlNode = new SqlFolderNode(this));
                    break;
                case BOOKMARK:
                    children.add(bookmarkNode = new QueryFolder(this));
                    break;
                case TASK:
                    children.add(taskNode = new TaskFolderNode(this));
                    break;
                // Any other type leaves this folder with no children.
                default:
                    break;
                }

                children.forEach(TreeNode::load);
            }
        }
    }

    public ConnectionsRoot getMongoNode() {
        return mongoNode;
    }

    public SqlFolderNode getSqlNode() {
        return sqlNode;
    }

    public TaskFolderNode getTaskNode() {
        return taskNode;
    }

    public QueryFolder getBookmarkNode() {
        return bookmarkNode;
    }

    public ContainerElement getConnectionNode() {
        return nodeFor(connectionType);
    }

    /**
     * Maps a type to the group field that load fills for it. It returns null for a null or
     * unlisted type, or when that group has not been built yet.
     */
    public ContainerElement nodeFor(final ResourceType connType) {
        if (connType == null) {
            return null;
        } else {
            ContainerElement node;
            switch (connType) {
                case MONGODB_CONNECTION:
                    node = getMongoNode();
                    break;
                case SQL_CONNECTION:
                    node = getSqlNode();
                    break;
                case BOOKMARK:
                    node = getBookmarkNode();
                    break;
                case TASK:
                     node = getTaskNode();
                    break;
                default:
                    node = null;
                    break;
            }

            return node;
        }
    }

    @Override
    public boolean hasChildren() {
        // Delegates to the configured group, which expects load to have built it; nodeFor returns
        // null before then or for an unlisted type.
        if (connectionType != null) {
            return nodeFor(connectionType).hasChildren();
        } else {
            // The default layout always has groups, so it reports children even before load.
            return true;
        }
    }

    /**
     * The nodes under this folder that have no children of their own.
     */
    public List<TreeNode> getLeafNodes() {
        // pop takes from the head while addAll appends at the tail, so nodes are visited level by
        // level. Only childless TreeNodes are kept. For example, groups A (empty), B (children x,
        // y) and C (empty) give A, C, x, y.
        final List<TreeNode> leaves = new ArrayList<>();
        final Deque<Object> pending = new ArrayDeque<>(getChildNodes());
        while (!pending.isEmpty()) {
            final Object next = pending.pop();
            if (next instanceof TreeNode) {
                final Collection children = ((TreeNode) next).getChildNodes();
                if (children.isEmpty()) {
                    leaves.add((TreeNode) next);
                } else {
                    pending.addAll(children);
                }
            }
        }
        return leaves;
    }
}
