/*
 * Turns a mouse double-click into a call to collapse on the given QueryHistoryPanel, ignoring the
 * event details.
 */
package t3.utils.history;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class DoubleClickListener extends MouseAdapter {
    final QueryHistoryPanel runner;

    DoubleClickListener(QueryHistoryPanel runner) {
        this.runner = runner;
    }

    @Override
    public void mouseDoubleClick(MouseEvent event) {
        runner.collapse();
    }
}
