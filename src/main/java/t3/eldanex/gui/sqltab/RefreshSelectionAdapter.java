/*
 * Calls refresh on the list tab that created it whenever that tab's refresh toolbar button is
 * selected.
 */
package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionAdapter extends SelectionAdapter {
    final RefreshableListTab panel;

    RefreshSelectionAdapter(RefreshableListTab panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.refresh();
    }
}
