/*
 * Base for tree nodes that own a ConnectionNode and a list of child TreeNodes. Every access to the
 * list synchronizes on the node, and copyChildren gives a snapshot for iteration outside the lock.
 * Color is read from and written to the connection's color settings under the subclass key, and
 * the superclass color is used when getConnection returns null.
 */
package t3.utils.view.tree;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Color;

import app.utils.connman.Connection3;
import t3.utils.treeview.ConnectionNode;
import t3.utils.treeview.TreeNode;

public abstract class ParentNode extends TreeNode {
    protected final ConnectionNode theme;
    protected final List children = new ArrayList();

    public ParentNode(ConnectionNode theme) {
        this.theme = theme;
    }

    public ConnectionNode getTheme() {
        return this.theme;
    }

    @Override
    public ConnectionNode findConnectionNode() {
        return this.getTheme();
    }

    @Override
    public Color getColor() {
        if (this.getConnection() == null) {
            return super.getColor();
        } else {
            return this.getConnection().getColorSettings().getColor(this.getKey());
        }
    }

    @Override
    public void setColor(Color color) {
        Connection3 ct = this.getConnection();
        if (ct == null) {
            // With no connection the new color is discarded, and getColor keeps returning the
            // superclass color.
            return;
        }

        ct.getColorSettings().setColor(color, this.getKey());
    }

    public synchronized void addChild(TreeNode child) {
        this.children.add(child);
    }

    public synchronized void removeChild(TreeNode child) {
        this.children.remove(child);
    }

    public synchronized void clear() {
        this.children.clear();
    }

    /**
     * Changing the returned list does not affect the children, and later child changes do not
     * affect it.
     */
    public synchronized List copyChildren() {
        return new ArrayList(this.children);
    }

    public synchronized int getChildCount() {
        return this.children.size();
    }

    public abstract boolean isExpandable();

    public synchronized boolean hasChild(String name) {
        // Linear scan. addChild allows duplicate names, so the first match in insertion order
        // wins, and a child whose name is null throws NullPointerException.
        for (Object o : children) {
            TreeNode child = (TreeNode) o;
            if (child.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    public synchronized TreeNode findChild(String name) {
        for (Object o : children) {
            TreeNode child = (TreeNode) o;
            if (child.getName().equals(name)) {
                return child;
            }
        }
        return null;
    }

    public abstract String getKey();

    public abstract void refresh();

}
