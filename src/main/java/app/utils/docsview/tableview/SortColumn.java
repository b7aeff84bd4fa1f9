/*
 * Kinds of column a table can sort by; ArrayValue counts as both an array-value column and a data
 * column.
 */
package app.utils.docsview.tableview;

import app.utils.Marker;

public enum SortColumn implements Marker {
    DocumentId,
    ArrayIndex,
    ArrayValue,
    Data;

    public boolean isIdColumn() {
        return this == DocumentId;
    }

    public boolean isArrayIndex() {
        return this == ArrayIndex;
    }

    public boolean isDataColumn() {
        return this == Data || this == ArrayValue;
    }

    public boolean isArrayValueColumn() {
        return this == ArrayValue;
    }
}
