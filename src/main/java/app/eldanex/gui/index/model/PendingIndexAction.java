/*
 * Value holder that pairs an index with a name and a hidden flag; each is set once in the
 * constructor and read through a getter.
 */
package app.eldanex.gui.index.model;

public class PendingIndexAction {
    IndexInfo index;
    String name;
    boolean hidden;
    
    public PendingIndexAction(IndexInfo index, String name, boolean hidden) {
        super();
        this.index = index;
        this.name = name;
        this.hidden = hidden;
    }

    public IndexInfo getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public boolean isHidden() {
        return hidden;
    }
}
