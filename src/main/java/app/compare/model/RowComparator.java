/*
 * Orders diff rows by the text of the source value followed by the target value, where a null
 * value counts as empty text.
 */
package app.compare.model;

import java.util.Comparator;

import app.compare.treeview.DiffItem;

class RowComparator implements Comparator {
    final CollectionDiff owner;

    RowComparator(CollectionDiff owner) {
        this.owner = owner;
    }

    public int compareRows(DiffItem o1, DiffItem o2) {
        // For example, source "a" with target "b" gives "ab", which sorts before a row with a null
        // source and target "b", read as "b".
        String s1 = (o1.getSourceValue() == null ? "" : o1.getSourceValue().toString()) +  (o1.getTargetValue() == null ? "" : o1.getTargetValue().toString());
        String s2 =  (o2.getSourceValue() == null ? "" : o2.getSourceValue().toString()) +  (o2.getTargetValue() == null ? "" : o2.getTargetValue().toString());

        return s1.compareTo(s2);
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareRows((DiffItem) o1, (DiffItem) o2);
    }
}
