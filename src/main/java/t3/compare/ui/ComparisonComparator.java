/*
 * Comparator that orders comparison rows by six keys in turn: source connection id, database and
 * collection, then target connection id, database and collection. Each step returns the first
 * non-zero compareTo result, so a later key only breaks ties left by the earlier ones. The owner
 * set is stored but not used.
 */
package t3.compare.ui;

import java.util.Comparator;

import app.compare.treeview.TreeDiffRow;

/**
 * Sort by source connection/db/collection, then target connection/db/collection
 */
class ComparisonComparator implements Comparator {
    final ComparisonSet owner;

    ComparisonComparator(ComparisonSet at) {
        owner = at;
    }

    /**
     * Example: two rows with identical sources whose target databases are "alpha" and "beta" reach
     * the fifth step. There "alpha".compareTo("beta") is negative, so the first row sorts earlier.
     */
    public int compareComparisons(TreeDiffRow a, TreeDiffRow b) {
        var conn1a = a.getSourceConfig().getConnectionId();
        var conn1b = b.getSourceConfig().getConnectionId();
        var cmp = conn1a.compareTo(conn1b);
        if (cmp != 0)
            return cmp;

        var db1a = a.getSourceConfig().getDatabaseName();
        var db1b = b.getSourceConfig().getDatabaseName();
        cmp = db1a.compareTo(db1b);
        if (cmp != 0)
            return cmp;

        var col1a = a.getSourceConfig().getCollectionName();
        var col1b = b.getSourceConfig().getCollectionName();
        cmp = col1a.compareTo(col1b);
        if (cmp != 0)
            return cmp;

        conn1a = a.getTargetConfig().getConnectionId();
        conn1b = b.getTargetConfig().getConnectionId();
        cmp = conn1a.compareTo(conn1b);
        if (cmp != 0)
            return cmp;

        db1a = a.getTargetConfig().getDatabaseName();
        db1b = b.getTargetConfig().getDatabaseName();
        cmp = db1a.compareTo(db1b);
        if (cmp != 0)
            return cmp;

        col1a = a.getTargetConfig().getCollectionName();
        col1b = b.getTargetConfig().getCollectionName();
        return col1a.compareTo(col1b);
    }

    @Override
    public int compare(Object arg0, Object arg1) {
        // Elements that are not TreeDiffRow objects cause a cast exception.
        return compareComparisons((TreeDiffRow) arg0, (TreeDiffRow) arg1);
    }
}
