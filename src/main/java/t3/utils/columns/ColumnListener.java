package t3.utils.columns;

/**
 * Interface to handle actions and events occurred on {@link ColumnModel} instance.
 */
public interface ColumnListener {

    /**
     * Action to be performed when user interacts with a column.
     */
    default void onAction() { }

    /**
     * Called after the column width was applied to the view.
     */
    default void onWidthChanged() {
    };
}
