/*
 * Header selection handler that discards all stored column widths in the view state and asks the
 * host to refresh, so the table is redrawn without them.
 */
package app.utils.docsview.tableview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.DocsTableViewState;

class ColumnSelectionListener extends SelectionAdapter {
    final DocsTableViewState state;
    final TableListenerForwarder owner;

    ColumnSelectionListener(TableListenerForwarder owner, DocsTableViewState state) {
        this.owner = owner;
        this.state = state;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Reset column widths
        state.resetColumnWidths();
        owner.host.refreshDisplay();
    }
}
