/*
 * Base for objects listed under a database folder. Each node keeps its parent folder, its name, a
 * dotted path and a UUID fixed at construction, and it finds its database, connection and
 * connection node by walking up through the parent. Alias, note, stored hidden state and color are
 * not held on the node. They are read and written in the connection's stores under the key
 * database name, parent type key, node name. Equality rests on parent and UUID rather than name,
 * and passesFilter relies on this when it looks for the node in the parent's child list.
 */
package t3.utils.treeview;

import java.util.Objects;
import java.util.UUID;

import org.eclipse.swt.graphics.Color;
import org.pmw.tinylog.Logger;

import app.utils.connman.Connection3;

/**
 * Base class for the nodes listed under a database, extends TreeNode
 * 
 * @see TreeNode
 */

public abstract class DatabaseObjectNode extends DatabaseChildNode {
    
    protected t3.utils.explorer.node.TreeNode parent;
    protected String name;
    protected final String path;
    /**
     * Local display flag read by isHidden. It is separate from the stored hidden state behind
     * getHidden and setHidden(Boolean).
     */
    private boolean hidden = false;
    private final UUID uuid;
    
    public DatabaseObjectNode(String name, t3.utils.explorer.node.TreeNode parent) {
        // A null parent is logged but still accepted. Such a node gets an empty path and a fresh
        // random UUID instead of one from the parent.
        if (parent == null) {
            Logger.error("Creating ListCollectionsNode with null parent!");
        }
        this.parent = parent;
        this.name = name;
        if (parent != null) {
            // For example, database path "shop" and name "orders" give "shop.orders". The path is
            // final, so a later setName does not change it.
            this.path = this.parent.getDatabase().getPath() + "." + this.name;
            uuid = this.parent.uniqueIdFor(name);
        } else {
            this.path = "";
            uuid = UUID.randomUUID();
        }
    }
    
    /**
     * Gets the parent
     * 
     * @return Returns a TreeNode
     */
    
    public t3.utils.explorer.node.TreeNode getParent() {
        return this.parent;
    }
    
    @Override
    public DatabaseNode getDatabase() {
        // A node without a parent has no database. getDatabaseName turns this into an empty name,
        // and getConnection and findConnectionNode turn it into null.
        if (parent == null) {
            return null;
        }
        return parent.getDatabase();
    }
    
    public UUID getUuid() {
        return uuid;
    }
    
    /**
     * Gets the database name
     * 
     * @return Returns a String
     */
    public String getDatabaseName() {
        final DatabaseNode databaseNode = getDatabase();
        if (databaseNode == null) {
            return "";
        }
        return databaseNode.getName();
    }
    
    @Override
    public Connection3 getConnection() {
        // Either hop may be missing, and any gap yields null rather than an exception.
        final DatabaseNode databaseNode = getDatabase();
        if (databaseNode == null) {
            return null;
        }
        final ConnectionNode connectionNode = databaseNode.getConnectionNode();
        if (connectionNode == null) {
            return null;
        }
        return connectionNode.getConnection();
    }
    
    @Override
    public ConnectionNode findConnectionNode() {
        final DatabaseNode databaseNode = getDatabase();
        if (null == databaseNode) {
            return null;
        }
        final ConnectionNode connectionNode = databaseNode.getConnectionNode();
        if (null == connectionNode) {
            return null;
        }
        // The result comes from the connection node's own lookup, so this node answers the same as
        // its connection.
        return connectionNode.findConnectionNode();
    }
    
    /**
     * Whether the tree still shows this node: it is dropped once its folder no longer lists it
     * (removed or renamed while its tree item stays until the next refresh).
     */
    public boolean passesFilter() {
        // contains uses equals, which compares parent and UUID. A node therefore still matches
        // after setName, but it stops matching once its parent has removed it.
        return parent == null || parent.getChildren().contains(this);
    }

    /**
     * removes this node from its parent
     */
    public void remove() {
        if (parent == null) {
            return;
        }
        parent.removeChild(this);
    }
    
    /**
     * Gets the hidden
     * 
     * @return Returns a boolean
     */
    public boolean isHidden() {
        return hidden;
    }
    
    /**
     * Sets the hidden
     * 
     * @param hidden The hidden to set
     */
    public void setHidden(boolean hidden) {
        // Changes only the local flag. Passing a Boolean object selects setHidden(Boolean)
        // instead, which writes the stored state.
        this.hidden = hidden;
    }
    
    public String getPrefix() {
        return "";
    }
    
    public boolean isContainer() {
        return false;
    }
    
    @Override
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public void renameTo(String newName) {
        // Moves the stored entry from the key ending in the current name to the key ending in
        // newName. The node's own name is left unchanged, so setName is a separate step.
        getConnection().getConnectionPool().renameEntry(
                new String[] { getDatabaseName(), getParent().typeKey(), getName() },
                new String[] { getDatabaseName(), getParent().typeKey(), newName });
    }
    
    private UUID lookupUuid() {
        final Connection3 connection = getConnection();
        // Without a connection there is nothing to ask, so the result is null. Otherwise the
        // connection answers by database name and node name, without the parent type key.
        if (connection == null) {
            return null;
        }
        
        final String databaseName = getDatabaseName();
        final String name = getName();
        
        return connection.getUuid(databaseName, name);
    }
    
    /**
     * Alias, note and hidden state are keyed by database, parent type key and name, the same path
     * that renameTo moves. Each needs a store and a parent.
     */
    @Override
    public String getAlias() {
        return getConnection().getConnectionPool().getAlias(getDatabaseName(), getParent().typeKey(), getName());
    }
    
    @Override
    public void setAlias(String alias) {
        getConnection().getConnectionPool().setAlias(alias, getDatabaseName(), getParent().typeKey(), getName());
    }
    
    @Override
    public String getNote() {
        return getConnection().getConnectionPool().getAnnotation(getDatabaseName(), getParent().typeKey(), getName());
    }
    
    @Override
    public void setNote(String note) {
        getConnection().getConnectionPool().setAnnotation(note, getDatabaseName(), getParent().typeKey(), getName());
    }
    
    @Override
    public Boolean getHidden() {
        return getConnection().getConnectionPool().isHidden(getDatabaseName(), getParent().typeKey(), getName());
    }
    
    @Override
    public void setHidden(Boolean hidden) {
        getConnection().getConnectionPool().setHidden(hidden, getDatabaseName(), getParent().typeKey(), getName());
    }
    
    public String getPath() {
        return path;
    }
    
    @Override
    public String toString() {
        return this.name;
    }
    
    @Override
    public Color getColor() {
        // Without a connection or a parent there is no key to look up, so the superclass's default
        // color is used. setColor silently does nothing under the same conditions.
        if (getConnection() == null) {
            return super.getColor();
        }
        
        if (getParent() == null) {
            return super.getColor();
        }
        
        return getConnection().getServerSelector().getColor(getDatabaseName(), getParent().typeKey(),
                getName());
    }
    
    @Override
    public void setColor(Color color) {
        if (getConnection() == null) {
            return;
        }
        
        if (getParent() == null) {
            return;
        }
        
        getConnection().getServerSelector().setColor(color, getDatabaseName(), getParent().typeKey(), getName());
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof DatabaseObjectNode) {
            DatabaseObjectNode that = (DatabaseObjectNode) obj;
            // The name is left out, so renaming through setName changes neither equality nor the
            // hash. hashCode uses the same two fields, which keeps the two methods consistent.
            return Objects.equals(this.parent, that.parent) && Objects.equals(this.uuid, that.uuid);
        } else {
            return false;
        }
    }
    
    @Override
    public int hashCode() {
        return Objects.hash(parent, uuid);
    }
    
    @Override
    public TreeNode getParentNode() {
        return getParent();
    }

    /**
     * The folder node (collections, views ...) the element is listed in.
     */
    public t3.utils.explorer.node.TreeNode getContainer() {
        return getParent();
    }

    public ConnectionNode getConnectionNode() {
        return findConnectionNode();
    }

    /**
     * Whether the element could not be read from the server.
     */
    public boolean isUnavailable() {
        return false;
    }
}
