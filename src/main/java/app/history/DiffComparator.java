/*
 * Orders diff items by the text made from each item's source value followed by its target value.
 */
package app.history;

import java.util.Comparator;

import app.compare.treeview.DiffItem;

/**
 * This class allows sorting by the concatenated left and right values of the items
 */
class DiffComparator implements Comparator {
    final DiffSet diffSet;

    DiffComparator(DiffSet diffSet) {
        this.diffSet = diffSet;
    };

    /**
     * A null value counts as an empty string. Items whose values differ can still compare equal:
     * source "a" with target "bc" and source "ab" with target "c" both give "abc", so the result
     * is 0.
     */
    public int compareKeys(DiffItem k1, DiffItem k2){
        StringBuilder s0 = new StringBuilder();
        StringBuilder s1 = new StringBuilder();

        s0.append(k1.getSourceValue() == null ? "" : k1.getSourceValue().toString()).append(k1.getTargetValue() == null ? "" : k1.getTargetValue().toString());
        s1.append(k2.getSourceValue() == null ? "" : k2.getSourceValue().toString()).append(k2.getTargetValue() == null ? "" : k2.getTargetValue().toString());
        int compareResult = s0.toString().compareTo(s1.toString());

        return compareResult;
    }

    @Override
    public int compare(Object arg0, Object arg1) {
        DiffItem k1 = (DiffItem) arg0;
        DiffItem k2 = (DiffItem) arg1;
        return compareKeys(k1, k2);
    }
}
