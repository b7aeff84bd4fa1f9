/*
 * Selection listener that repaints the owner's overlay canvas each time its widget is selected;
 * redraw only schedules a paint rather than drawing at once.
 */
package t3.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Redraws the overlay canvas on selection
 */
class RedrawSelectionAdapter extends SelectionAdapter {
    final ComparisonTab owner;

    RedrawSelectionAdapter(ComparisonTab at) {
        owner = at;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.overlayCanvas.redraw();
    }
}
