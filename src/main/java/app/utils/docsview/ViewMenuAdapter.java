package app.utils.docsview;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;

/**
 * Refreshes the view menu each time it opens so that enablement and check marks follow the view
 * currently shown and its sort state.
 */
class ViewMenuAdapter extends MenuAdapter {
    final DocumentViewBase owner;

    ViewMenuAdapter(DocumentViewBase owner) {
        this.owner = owner;
    }

    public void menuShown(MenuEvent e) {
        boolean isTableShown = owner.isTableView();
        boolean isTreeShown = owner.isTreeView();
        boolean editable = owner.isEditable();
        // A read-only owner forces the read-only radio on so the menu never shows an edit mode it
        // cannot use.
        if (!editable) {
            owner.readOnlyItem.setSelection(true);
            owner.editItem.setSelection(false);
            owner.fullEditItem.setSelection(false);
        }
        // Edit modes apply only to the table view; in tree or JSON view all three stay disabled.
        owner.readOnlyItem.setEnabled(isTableShown && editable);
        owner.editItem.setEnabled(isTableShown && editable);
        owner.fullEditItem.setEnabled(isTableShown && editable);
        boolean isJsonShown = owner.isJsonView();
        owner.defaultOrderItem.setEnabled(!isJsonShown);
        owner.alphabeticalOrderItem.setEnabled(!isJsonShown);
        owner.naturalOrderItem.setEnabled(!isJsonShown);
        // Custom order needs a saved custom column order, so it is enabled only when the table's
        // view state is not empty.
        owner.customOrderItem.setEnabled(isTableShown && !owner.resultsView.getTableView().getViewState().getColumnIndices().isEmpty());
        if (isTableShown) {
            owner.defaultOrderItem.setSelection(owner.resultsView.getTableView().isOrderDefault());
            // Default order wins over any stored sort order, so a specific order is checked only
            // when the order is not default.
            owner.alphabeticalOrderItem.setSelection(!owner.resultsView.getTableView().isOrderDefault() && owner.resultsView.getTableView().getSortOrder() == KeyOrder.Alphabetical);
            owner.naturalOrderItem.setSelection(!owner.resultsView.getTableView().isOrderDefault() && owner.resultsView.getTableView().getSortOrder() == KeyOrder.Natural);
            owner.customOrderItem.setSelection(!owner.resultsView.getTableView().isOrderDefault() && owner.resultsView.getTableView().getSortOrder() == KeyOrder.Custom);
        } else {
            if (isTreeShown) {
                owner.defaultOrderItem.setSelection(owner.resultsView.getTreeView().isOrderDefault());
                owner.alphabeticalOrderItem.setSelection(!owner.resultsView.getTreeView().isOrderDefault() && owner.resultsView.getTreeView().getSortOrder() == KeyOrder.Alphabetical);
                owner.naturalOrderItem.setSelection(!owner.resultsView.getTreeView().isOrderDefault() && owner.resultsView.getTreeView().getSortOrder() == KeyOrder.Natural);
                // The tree view has no custom order, so that item is always unchecked there.
                owner.customOrderItem.setSelection(false);
            } else {
                // In JSON view no sort order applies and every order item is cleared.
                owner.defaultOrderItem.setSelection(false);
                owner.alphabeticalOrderItem.setSelection(false);
                owner.naturalOrderItem.setSelection(false);
                owner.customOrderItem.setSelection(false);
            }
        }
        // The JSON items are enabled only while the JSON view is shown.
        owner.jsonItem1.setEnabled(isJsonShown);
        owner.jsonItem2.setEnabled(isJsonShown);
        owner.jsonItem3.setEnabled(isJsonShown);
        owner.jsonItem4.setEnabled(isJsonShown);
        owner.jsonItem5.setEnabled(isJsonShown);
        owner.dataTypeIconsItem.setEnabled(!isJsonShown);
    }
}
