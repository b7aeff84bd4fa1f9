package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * <p>
 * Copies the aggregate query of an {@link AggregationComposite} when selected.
 * </p>
 */
class PipelineRefreshListener extends SelectionAdapter {
    final AggregationComposite owner;

    PipelineRefreshListener(AggregationComposite owner) {
        this.owner = owner;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void widgetSelected(SelectionEvent event) {
        // Refreshes the pipeline on every selection; selection details are not checked.
        owner.copyQuery();
    }
}
