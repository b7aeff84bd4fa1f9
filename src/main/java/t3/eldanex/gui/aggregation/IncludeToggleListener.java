/*
 * Keeps the tab's included flag in step with the include button: each selection copies the
 * button's checked state into setIncluded.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class IncludeToggleListener extends SelectionAdapter {
    final AggregationStageTab tab;

    IncludeToggleListener(AggregationStageTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.setIncluded(tab.includeButton.getSelection());
    }
}
