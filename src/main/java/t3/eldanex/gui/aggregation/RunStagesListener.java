/*
 * Selection handler that runs the whole pipeline of the bound aggregation composite and ignores
 * the event details.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunStagesListener extends SelectionAdapter {
    final AggregationComposite aggregation;

    RunStagesListener(AggregationComposite aggregation) {
        this.aggregation = aggregation;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        aggregation.runFullPipeline();
    }
}
