/*
 * Mouse listener that asks the owning tab to hide its overview on a double-click; single clicks
 * and other mouse events do nothing.
 */
package t3.compare.ui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Hides the overview on double-click
 */
class ParentDoubleClickAdapter extends MouseAdapter {
    final ComparisonTab owner;

    ParentDoubleClickAdapter(ComparisonTab at) {
        owner = at;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        owner.hideOverview();
    }
}
