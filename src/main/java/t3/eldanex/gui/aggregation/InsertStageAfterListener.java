/*
 * Inserts a new stage right after the stage bound at construction, not the current selection. For
 * example, stage number 2 inserts at 3.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class InsertStageAfterListener extends SelectionAdapter {
    final AggregationComposite aggregation;

    final StageEntry stage;

    InsertStageAfterListener(AggregationComposite aggregation, StageEntry stage) {
        this.aggregation = aggregation;
        this.stage = stage;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        aggregation.insertStage(stage.stageNumber + 1, true);
    }

}
