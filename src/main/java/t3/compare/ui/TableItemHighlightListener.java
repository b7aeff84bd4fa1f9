/*
 * Sets each row's text colour: the system selection text colour for selected rows, otherwise the
 * link colour for valid comparisons and red for invalid ones. The comparison is found by using the
 * table index as the list index.
 */
package t3.compare.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

import app.compare.treeview.TreeDiffRow;

/**
 * Listener to set a row's foreground colour, using the selection text colour for selected rows
 */
class TableItemHighlightListener implements Listener {
    final ComparisonTab owner;

    TableItemHighlightListener(ComparisonTab at) {
        this.owner = at;
    }

    @Override
    public void handleEvent(Event event) {
        TableItem item = (TableItem) event.item;
        TreeDiffRow comparison = (TreeDiffRow) owner.comparisonModel.getComparisonSet()
            .getComparisons().get(owner.comparisonTable.indexOf(item));

        if ((event.detail & SWT.SELECTED) != 0) {
            item.setForeground(owner.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
            // Clearing the SELECTED bit in event.detail stops SWT from drawing its default
            // selection for this row, which leaves only the colour set here.
            event.detail &= ~SWT.SELECTED;
        } else {
            item.setForeground(comparison.isValid() ? owner.linkColor : owner.getDisplay().getSystemColor(SWT.COLOR_RED));
        }
    }
}
