package t3.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Runs the comparison and opens the selected row when selected
 */
class OuterSelectionAdapter extends SelectionAdapter {
    final ComparisonTab owner;

 OuterSelectionAdapter(ComparisonTab at) {
        owner = at;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // The comparison is run before the selected row is opened, so the row opens with fresh
        // results.
        owner.runComparison();
        owner.openSelectedRow();
    }
}
