package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Moves the stage bound at construction down, not the current selection.
 */
class RemoveStageListener extends SelectionAdapter {
    final AggregationComposite aggregation;

    final StageEntry stage;

    RemoveStageListener(AggregationComposite aggregation, StageEntry stage) {
        this.aggregation = aggregation;
        this.stage = stage;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        aggregation.moveStageDown(stage);
    }
}
