package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * onRefresh is read at each click, so the callback may be set or replaced after this listener is
 * attached.
 */
class RefreshCallbackListener extends SelectionAdapter {

    final ResultsPanelBase resultsPanel;

    RefreshCallbackListener(ResultsPanelBase resultsPanel) {
        this.resultsPanel = resultsPanel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The callback is optional. Without one, the button does nothing.
        if (resultsPanel.onRefresh != null) {
            resultsPanel.onRefresh.run();
        }
    }
}
