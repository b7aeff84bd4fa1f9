/*
 * Mouse listener that asks the owning tab to show its overview on a double-click; single clicks
 * and other mouse events do nothing.
 */
package t3.compare.ui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Shows the overview on double-click
 */
class OuterDoubleClickAdapter extends MouseAdapter {
    final ComparisonTab owner;

    OuterDoubleClickAdapter(ComparisonTab at) {
        owner = at;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        owner.showOverview();
    }
}
