/*
 * Base for tree items; by default an item is not a leaf, and getTable throws unless a subclass
 * overrides it.
 */
package t3.utils.export.ui;

import t3.veltavio.jdbc.SqlTable;
import app.utils.gui.ItemSource;

public abstract class DbTreeItem implements ItemSource {

    public boolean isLeaf() {
        return false;
    }

    public SqlTable getTable() {
        throw new UnsupportedOperationException();
    }
}
