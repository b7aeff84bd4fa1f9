/*
 * Table cell for one array element, pairing the element's field with its fixed index in the array.
 */
package app.utils.docsview.tableview;

import app.utils.document.DocumentField;

public class ArrayElementRow extends TableCell {
    private final int index;

    public ArrayElementRow(DocumentField field, int index) {
        super(field);
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

}
