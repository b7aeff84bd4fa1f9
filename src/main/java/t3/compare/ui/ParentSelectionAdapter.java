/*
 * Selection listener that hides the owning tab's overview each time its widget is selected; the
 * event itself is not inspected.
 */
package t3.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Hides the overview when selected
 */
class ParentSelectionAdapter extends SelectionAdapter {
    final ComparisonTab owner;

    ParentSelectionAdapter(ComparisonTab at) {
        owner = at;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.hideOverview();
    }
}
