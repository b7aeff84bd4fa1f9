/*
 * Moves the resolve-conflicts results view back one page. It uses owner.pageOffset as the end of
 * the current page, then recomputes which navigation buttons are enabled.
 */
package app.collection.history.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolItem;

class PageNavigationListener extends SelectionAdapter {

    final Label rangeLabel;
    final ToolItem previousItem;
    final ToolItem nextItem;
    final ToolItem skipBackItem;
    final Composite container;
    final ResolveConflictsDialog owner;

    PageNavigationListener(final ResolveConflictsDialog owner,
                           final Label rangeLabel,
                           final ToolItem previousItem,
                           final ToolItem nextItem,
                           final ToolItem skipBackItem,
                           final Composite container) {
        super();
        this.owner = owner;
        this.rangeLabel = rangeLabel;
        this.previousItem = previousItem;
        this.nextItem = nextItem;
        this.skipBackItem = skipBackItem;
        this.container = container;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        // step back by one page of 50 entries
        int leftIndex = owner.pageOffset - 50 - 50;
        // Example: pageOffset 150 gives left 50 and right 100, loading 50 entries from 50,
        // labelling "50 - 100" and setting pageOffset to 100.
        int rightIndex = owner.pageOffset - 50;
        // When pageOffset is below 100, left is negative and nothing is loaded, but the buttons
        // below are still updated.
        if (leftIndex >= 0) {
            owner.resultsView.loadPage(leftIndex, rightIndex - leftIndex);
            rangeLabel.setText((leftIndex) + " - " + (rightIndex));
            rangeLabel.getParent().layout(true);
            owner.pageOffset = rightIndex;
        }
        // Previous is enabled when pageOffset exceeds 50, next while pageOffset is below the total
        // count, and skip-back when pageOffset is at least 100.
        previousItem.setEnabled(owner.pageOffset - 50 > 0);
        nextItem.setEnabled(owner.pageOffset < owner.resultsView.getTotalCount());
        skipBackItem.setEnabled(owner.pageOffset - 50 >= 50);

        container.layout(true, true);
    }
}
