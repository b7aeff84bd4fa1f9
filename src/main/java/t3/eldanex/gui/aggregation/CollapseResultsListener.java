/*
 * Collapses the tab's results area and then saves the tab's own state, so the collapsed layout is
 * recorded.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CollapseResultsListener extends SelectionAdapter {
    final AggregationStageTab tab;

    CollapseResultsListener(AggregationStageTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.collapseResults();
        tab.saveOwnState();
    }
}
