/*
 * Each selection calls runFullPipeline on the owning builder; the listener keeps no state besides
 * that owner and applies no checks of its own.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

// Listener responsible for re-running the full query
class RunFullPipelineListener extends SelectionAdapter {

    final AggregationComposite owner;

    RunFullPipelineListener(AggregationComposite owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent se) {
        owner.runFullPipeline();
    }
}
