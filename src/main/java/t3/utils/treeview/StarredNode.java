package t3.utils.treeview;

import java.util.ArrayList;
import java.util.List;

import app.utils.connman.Connection3;

/**
 * This class is the root node in the starred nodes tree, all of the "starred" nodes are children of
 * this node
 * 
 * @see BaseNode
 * @see ConnectionNode
 * @see TreeNode
 */
public class StarredNode extends TreeNode {
    
    /**
     * Holds only StarredItemNode instances, which add themselves when constructed.
     */
    private List children;
    
    public StarredNode() {
        children = new ArrayList();
    }
    
    /**
     * This is the tree root, so it has no parent, store or server.
     */
    @Override
    public TreeNode getParent() {
        return null;
    }
    
    @Override
    public Connection3 getConnection() {
        return null;
    }
    
    @Override
    public ConnectionNode findConnectionNode() {
        return null;
    }
    
    /**
     * Gets the name
     * 
     * @return Returns a String
     */
    @Override
    public String getName() {
        return "Starred";
    }
    
    /**
     * Gets the children
     * 
     * @return Returns a List
     */
    public List getChildren() {
        return children;
    }
    
    /**
     * Does not check for duplicates; a second add of the same item lists it twice.
     */
    public void addChild(StarredItemNode child) {
        children.add(child);
    }
    
    /**
     * Removes only the first matching entry.
     */
    public void removeChild(StarredItemNode child) {
        children.remove(child);
    }
}
