package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * <p>
 * Runs the full pipeline of an {@link AggregationComposite} when selected.
 * </p>
 */
class PipelineActionListener extends SelectionAdapter {
    final AggregationComposite owner;

    PipelineActionListener(AggregationComposite owner) {
        this.owner = owner;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void widgetSelected(SelectionEvent event) {
        // The whole pipeline runs on every selection.
        owner.runFullPipeline();
    }
}
