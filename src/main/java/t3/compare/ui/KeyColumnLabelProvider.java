/*
 * Column label provider that shows each row's key; elements must be KeyValueRow objects or the
 * cast throws. The panel reference is not used here.
 */
package t3.compare.ui;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.compare.treeview.KeyValueRow;

/**
 * Shows the key of an entry
 */
class KeyColumnLabelProvider extends ColumnLabelProvider {

    final ComparisonResultsTab panel;
    KeyColumnLabelProvider(ComparisonResultsTab panel) {
        this.panel = panel;
    }

    @Override
    public String getText(Object e) {
        return ((KeyValueRow) e).getKey();
    }
}
