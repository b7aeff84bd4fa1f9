package t3.utils.export.connection;

/**
 * Actions of the links of a {@link ConfirmDialog}: onCancel is run by the link that selects a
 * table, onConfirm by the link that unsets it.
 */
public interface ConfirmActions {
    /**
     * Neither method receives the selection event or returns a result.
     */
    void onCancel();

    void onConfirm();
}
