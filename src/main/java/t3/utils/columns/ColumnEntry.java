/*
 * Immutable pairing of an arbitrary key with a column model; both are stored as given, nulls
 * included, and exposed through getters.
 */
package t3.utils.columns;

public class ColumnEntry {
    private final Object key;
    private final ColumnModel column;

    public ColumnEntry(Object key, ColumnModel column) {
        this.key = key;
        this.column = column;
    }

    public Object getKey() {
        return key;
    }

    public ColumnModel getColumn() {
        return column;
    }
}
