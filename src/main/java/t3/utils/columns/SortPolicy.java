package t3.utils.columns;

/**
 * Interface to handle which columns of a table are sortable and how to compare values.
 */
public interface SortPolicy {
    /**
     * Check if sorting is enabled for a column.
     *
     * @return true if enabled.
     */
    boolean isSortable(int columnIndex);

    /**
     * Compare two elements by a column.
     */
    int compare(int columnIndex, Object element1, Object element2);
}
