/*
 * Base for tree nodes that belong to one database and report it.
 */
package t3.utils.treeview;

public abstract class DatabaseChildNode extends TreeNode
{
    public abstract DatabaseNode getDatabase();

    public DatabaseNode getDatabaseNode() {
        return getDatabase();
    }

}
