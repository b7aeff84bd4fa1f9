/*
 * Defines the contract for one panel of the query history and bookmark views. Each implementation
 * builds its widgets, reacts to open, set-default, remove and clear-all commands, and names its
 * query type. Default methods provide shared dialogs, a check that shows an error unless exactly
 * one item is selected, delete and clear confirmations, and the routine that feeds the preview
 * panel from the table selection. Searching and filtering are optional, and getSearcher returns
 * null by default.
 */
package t3.utils.history;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.actions.QueryPreviewPanel;
import eldanex.gui.recent.HistoryItem;
import eldanex.gui.recent.HistoryList;
import app.utils.NamedItem;
import app.utils.TextUtils2;
import t3.utils.gui.dialogs.MessageDialogs;

public interface QuerySubTab {
    Composite createPanel(Composite composite);
    void layoutPanel(Composite parent);
    default void onFilterChanged(String text,boolean isCaseSensitive){}

    default HistoryList getSearcher() {return null;}

    void setToolbarEnabled(boolean isEditable);

    default void openFind(){}

    void onNew();
    default void configure(Composite parentContainer){}

    void onOpen();

    void onSetDefault();

    void onRemove();
    void onClearAll();

    void onActivate();
    NamedItem getQueryType();

    /**
     * The too-many message is chosen only when more than one item is selected, so zero items and a
     * null selection both get the invalid-selection message. The %s placeholder is filled with the
     * query type.
     */
    private void showSelectionError(final Composite composite, int selectedItems) {
        String actionError = "Please make sure you have selected a valid %s to load.";
        String itemError = "Please make sure you have selected only one %s.";
        String failureMessage = (selectedItems > 1) ? itemError : actionError;
        Shell shell = composite.getShell();
        MessageDialogs.showError(shell, "Failed Operation", String.format(failureMessage, getQueryType()));
    }

    /**
     * Returns true when the check fails and an error has been shown, and false only for exactly
     * one item. For example, a two-item list shows the only-one error and returns true.
     */
    default boolean validateSingleSelection(final Composite composite, List selection) {
        if (selection == null) {
            showSelectionError(composite, 0);
            return true;
        }
        // Anything other than exactly one selected item is an error.
        if (selection.size() != 1) {
            showSelectionError(composite, selection.size());
            return true;
        }
        return false;
    }

    default boolean confirmDelete(final Composite composite, int size) {
        Shell shell = composite.getShell();
        // The word "the" is added only for a single item, and pluralize always receives "item"
        // together with the count.
        String message = "Are you sure you would like to delete " +
            (size == 1 ? "the " : "")
            + "selected " + TextUtils2.pluralize((size == 1) ? "item" : "item", size) + "?";
        return MessageDialogs.confirmOkCancel(shell, "Confirmation", message);
    }

    default boolean confirmClear(final Composite composite, String itemName) {
        Shell shell = composite.getShell();
        String message = "Are you sure you would like to clear " + itemName + "?";
        return MessageDialogs.confirmOkCancel(shell, "Confirmation", message);
    }

    /**
     * Shows the hint when the table or the selection is empty and previews the item when exactly
     * one is selected. With two or more selected, the preview is left unchanged.
     */
    default void handleSave(QueryPreviewPanel previewPanel, ResultListPanel listPanel) {
        if (previewPanel == null || listPanel == null)
            return;
        if (listPanel.isEmpty()) {
            previewPanel.showHint();
            return;
        }
        List<HistoryItem> panelHistory = listPanel.getSelectedQueries();
        if (panelHistory.isEmpty()) {
            previewPanel.showHint();
            return;
        }
        if (panelHistory.size() == 1)
            previewPanel.setItem(panelHistory.get(0));
    }

    default void activate() {
        // Does nothing except forward to onActivate.
        onActivate();
    }
}
