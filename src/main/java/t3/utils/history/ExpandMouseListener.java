/*
 * A mouse listener that expands the history panel's preview whenever the control it is attached to
 * is double-clicked.
 */
package t3.utils.history;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class ExpandMouseListener extends MouseAdapter {
    final QueryHistoryPanel panel;

    ExpandMouseListener(QueryHistoryPanel panel) {
        this.panel = panel;
    }

    @Override
    public void mouseDoubleClick(final MouseEvent e) {
        panel.expand();
    }
}
