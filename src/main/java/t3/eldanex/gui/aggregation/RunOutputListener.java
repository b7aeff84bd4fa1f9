/*
 * Runs the aggregation output starting from the bound stage. It passes that stage's getIndex
 * value, not its stageNumber, to runOutputFromStage.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunOutputListener extends SelectionAdapter {
    final AggregationComposite aggregation;

    final StageEntry stage;

    RunOutputListener(AggregationComposite aggregation, StageEntry stage) {
        this.aggregation = aggregation;
        this.stage = stage;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        aggregation.runOutputFromStage(stage.getIndex());
    }
}
