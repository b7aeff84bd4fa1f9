/*
 * Attached to the stage context menu's move-up item by AggregationStageTab.buildContextMenu, so
 * selecting that item runs no code here.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

// Selections don't do anything
class NoOpSelectionListener extends SelectionAdapter {

    @Override
    public void widgetSelected(SelectionEvent se) {
        // no-op
    }
}
