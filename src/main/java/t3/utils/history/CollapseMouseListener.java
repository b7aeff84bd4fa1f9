/*
 * A mouse listener that collapses the history panel's preview whenever the control it is attached
 * to is double-clicked.
 */
package t3.utils.history;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class CollapseMouseListener extends MouseAdapter {
    final QueryHistoryPanel panel;

    CollapseMouseListener(QueryHistoryPanel panel) {
        this.panel = panel;
    }

    @Override
    public void mouseDoubleClick(final MouseEvent e) {
        panel.collapse();
    }
}
