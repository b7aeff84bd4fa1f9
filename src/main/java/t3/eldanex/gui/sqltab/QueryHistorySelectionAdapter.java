/*
 * Opens the owning SQL tab's query history dialog on each widget selection; the handler reads
 * nothing from the event.
 */
package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class QueryHistorySelectionAdapter extends SelectionAdapter {
    final SqlTab owner;

    QueryHistorySelectionAdapter(SqlTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.openQueryHistoryDialog();
    }
}
