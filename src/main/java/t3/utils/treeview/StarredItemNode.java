/*
 * Tree node for one starred connection under the starred root. It adds itself to the root when
 * created. It passes its name, connection, connection node, color and child loading through to the
 * target connection node, so it always mirrors that connection's current state. It also keeps its
 * own list of tree nodes and always reports that it has details.
 */
package t3.utils.treeview;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.graphics.Color;

import app.utils.connman.Connection3;

/**
 * This Class represents each "starred" node in the tree under StarredNode.
 * 
 * @see TreeNode
 * @see BaseNode
 */

public class StarredItemNode extends TreeNode {
    
    private StarredNode starred;
    private ConnectionNode target;
    /**
     * A plain list, so the same node can be added twice, and removeItem drops only the first equal
     * entry. getItems returns this live list.
     */
    private List items;
    
    /**
     * @param starred the starred root node
     * @param target the starred connection node
     */
    public StarredItemNode(StarredNode starred, ConnectionNode target) {
        this.items = new ArrayList();
        this.starred = starred;
        this.target = target;
        this.starred.addChild(this);
    }
    
    public List getItems() {
        return items;
    }
    
    public void addItem(TreeNode sid) {
        this.items.add(sid);
    }
    
    public void removeItem(TreeNode sid) {
        this.items.remove(sid);
    }
    
    @Override
    public TreeNode getParent() {
        return this.starred;
    }
    
    @Override
    public String getName() {
        return this.target.getName();
    }
    
    @Override
    public Connection3 getConnection() {
        return target.getConnection();
    }
    
    @Override
    public ConnectionNode findConnectionNode() {
        return target.findConnectionNode();
    }
    
    @Override
    public Color getColor() {
        return target.getColor();
    }
    
    @Override
    public boolean hasDetails() {
        return true;
    }
    
    @Override
    public void loadChildren(final Consumer textReceiver, boolean requestedByUser) {
        target.loadChildren(textReceiver, requestedByUser);
    }
}
