package t3.utils.columns;

/**
 * Interface to handle item's check state.
 */
public interface Checkable {

    /**
     * Check if an item is checked.
     *
     * @return true if element is checked.
     */
    boolean isChecked(Object element);

    /**
     * Set item check state.
     */
    void setChecked(Object element, boolean checked);
}
