/*
 * Expands the owning query history panel on a mouse double click on the control it is registered
 * with.
 */
package t3.utils.history;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class DoubleClickAdapter extends MouseAdapter {
    final QueryHistoryPanel owner;

    DoubleClickAdapter(QueryHistoryPanel owner) {
        this.owner = owner;
    }

    @Override
    public void mouseDoubleClick(MouseEvent event) {
        owner.expand();
    }
}
