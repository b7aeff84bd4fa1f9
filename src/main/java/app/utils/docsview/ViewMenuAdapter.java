/*
 * Before the owner's view menu appears, recomputes which items are enabled and checked from the
 * currently shown view (table, tree or JSON) and from whether the owner is editable. Nothing is
 * kept between showings, so each opening reflects the state at that moment.
 */
package app.utils.docsview;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;

class ViewMenuAdapter extends MenuAdapter {
    final DocumentViewBase owner;

    ViewMenuAdapter(DocumentViewBase owner) {
        this.owner = owner;
    }

    public void menuShown(MenuEvent e) {
        boolean isTableShown = owner.isTableView();
        boolean isTreeShown = owner.isTreeView();
        boolean editable = owner.isEditable();
        // A read-only owner forces the no-auto-size choice checked and both auto-size choices
        // unchecked before all three are disabled below.
        if (!editable) {
            owner.noAutoSizeItem.setSelection(true);
            owner.autoSizeCompactItem.setSelection(false);
            owner.autoSizeFullItem.setSelection(false);
        }
        // Auto-size modes apply only to the table view; in tree or JSON view all three stay disabled.
        owner.noAutoSizeItem.setEnabled(isTableShown && editable);
        owner.autoSizeCompactItem.setEnabled(isTableShown && editable);
        owner.autoSizeFullItem.setEnabled(isTableShown && editable);
        boolean isJsonShown = owner.isJsonView();
        // All key order choices are disabled in JSON view; custom order also needs the table view
        // with at least one saved column index.
        owner.keyOrderDefaultItem.setEnabled(!isJsonShown);
        owner.keyOrderAlphaItem.setEnabled(!isJsonShown);
        owner.keyOrderNaturalItem.setEnabled(!isJsonShown);
        owner.keyOrderCustomItem.setEnabled(isTableShown && !owner.resultsView.getTableView().getViewState().getColumnIndices().isEmpty());
        if (isTableShown) {
            // Check marks mirror the table's order, and a default order clears the other three;
            // for example a non-default Alphabetical order checks only the alphabetical item.
            owner.keyOrderDefaultItem.setSelection(owner.resultsView.getTableView().isOrderDefault());
            owner.keyOrderAlphaItem.setSelection(!owner.resultsView.getTableView().isOrderDefault() && owner.resultsView.getTableView().getSortOrder() == KeyOrder.Alphabetical);
            owner.keyOrderNaturalItem.setSelection(!owner.resultsView.getTableView().isOrderDefault() && owner.resultsView.getTableView().getSortOrder() == KeyOrder.Natural);
            owner.keyOrderCustomItem.setSelection(!owner.resultsView.getTableView().isOrderDefault() && owner.resultsView.getTableView().getSortOrder() == KeyOrder.Custom);
        } else {
            if (isTreeShown) {
                owner.keyOrderDefaultItem.setSelection(owner.resultsView.getTreeView().isOrderDefault());
                owner.keyOrderAlphaItem.setSelection(!owner.resultsView.getTreeView().isOrderDefault() && owner.resultsView.getTreeView().getSortOrder() == KeyOrder.Alphabetical);
                owner.keyOrderNaturalItem.setSelection(!owner.resultsView.getTreeView().isOrderDefault() && owner.resultsView.getTreeView().getSortOrder() == KeyOrder.Natural);
                // Custom is never checked for the tree, and in JSON view no key order item is
                // checked.
                owner.keyOrderCustomItem.setSelection(false);
            } else {
                owner.keyOrderDefaultItem.setSelection(false);
                owner.keyOrderAlphaItem.setSelection(false);
                owner.keyOrderNaturalItem.setSelection(false);
                owner.keyOrderCustomItem.setSelection(false);
            }
        }
        // JSON format choices are enabled only in JSON view, while data type icons are enabled
        // only outside it.
        owner.jsonMongoShellItem.setEnabled(isJsonShown);
        owner.jsonMongoshItem.setEnabled(isJsonShown);
        owner.jsonSimpleItem.setEnabled(isJsonShown);
        owner.jsonPureItem.setEnabled(isJsonShown);
        owner.jsonMongoexportItem.setEnabled(isJsonShown);
        owner.dataTypeIconsItem.setEnabled(!isJsonShown);
    }
}
