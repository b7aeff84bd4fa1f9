/*
 * Leaf row in the index tree that holds display text for one key and a link back to its index.
 */
package app.eldanex.gui.index.model;

public class IndexTreeNode {
    private final IndexInfo parent;
    private final String text;
    
    public IndexTreeNode(IndexInfo parent, String text) {
        super();
        this.parent = parent;
        this.text = text;
    }

    public IndexInfo getParent() {
        return parent;
    }

    public String getText() {
        return text;
    }
}
