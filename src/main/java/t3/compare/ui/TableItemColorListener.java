/*
 * Colours unselected rows of the comparison table: the text uses the owner's link colour for valid
 * comparisons and system red otherwise, and the background comes from the comparison itself. The
 * table row index is used as the index into the comparison set's list, so both must keep the same
 * order.
 */
package t3.compare.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

import app.compare.treeview.TreeDiffRow;

/**
 * Listener to set a row's colours from its comparison object
 */
class TableItemColorListener implements Listener {
    final ComparisonTab owner;

    TableItemColorListener(ComparisonTab at) {
        this.owner = at;
    }

    @Override
    public void handleEvent(Event event) {
        if ((event.detail & SWT.SELECTED) != 0 || (event.detail & SWT.HOT) != 0) {
            // Selected or hovered rows keep SWT's own highlight colours.
            return; // skip if selected or hovered
        }

        if (owner.comparisonModel.getComparisonSet().getComparisons().isEmpty()) {
            return; // skip if there are no comparisons
        }

        TableItem item = (TableItem) event.item;
        TreeDiffRow comparison = (TreeDiffRow) owner.comparisonModel.getComparisonSet()
            .getComparisons().get(owner.comparisonTable.indexOf(item));
        item.setForeground(comparison.isValid() ? owner.linkColor : owner.getDisplay().getSystemColor(SWT.COLOR_RED));
        item.setBackground(comparison.getColor());
    }
}
