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

    public int compareKeys(DiffItem k1, DiffItem k2){
        StringBuilder s0 = new StringBuilder();
        StringBuilder s1 = new StringBuilder();

        // Null values count as empty strings. Example: left "ab", right null gives "ab".
        s0.append(k1.getLeftValue() == null ? "" : k1.getLeftValue().toString()).append(k1.getRightValue() == null ? "" : k1.getRightValue().toString());
        s1.append(k2.getLeftValue() == null ? "" : k2.getLeftValue().toString()).append(k2.getRightValue() == null ? "" : k2.getRightValue().toString());
        // Concatenation can tie different pairs: "a"+"bc" equals "ab"+"c".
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
