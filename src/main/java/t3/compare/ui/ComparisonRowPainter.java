/*
 * Listener that colors comparison table items. For an unselected item it takes the TreeDiffRow at
 * the item's table index, so table order must match the comparison list. It sets a red foreground
 * for invalid rows and the tab's link color otherwise, with the row's own color as background.
 */
package t3.compare.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

import app.compare.treeview.TreeDiffRow;

class ComparisonRowPainter implements Listener {
    final ComparisonTab owner;

    ComparisonRowPainter(ComparisonTab comparisonTab) {
        owner = comparisonTab;
    }

    @Override
    public void handleEvent(Event event) {
        TableItem item = null;
        item = (TableItem) event.item;
        // Clearing the HOT bit keeps the hover highlight from being drawn over these colors.
        event.detail &= ~SWT.HOT;

        if ((event.detail & SWT.SELECTED) == 0 && !owner.comparisonModel.getComparisonSet().getComparisons().isEmpty()) {
            int indexOf = owner.comparisonTable.indexOf(item);
            TreeDiffRow comparison = (TreeDiffRow) owner.comparisonModel.getComparisonSet().getComparisons().get(indexOf);

            Color color = comparison.isValid() ? owner.linkColor : owner.getDisplay().getSystemColor(SWT.COLOR_RED);
            item.setForeground(color);
            item.setBackground(comparison.getColor());
        }
    }
}
