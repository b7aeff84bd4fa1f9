/*
 * A mouse listener that collapses the owning AggregationStageTab's results on any double-click,
 * ignoring the button and the position.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * <p>
 * Calls {@link AggregationStageTab#collapseResults()} when the user double-clicks.
 * </p>
 */
class StageDoubleClickListener extends MouseAdapter {
    final AggregationStageTab owner;

    StageDoubleClickListener(AggregationStageTab owner) {
        this.owner = owner;
    }

    @Override
    public void mouseDoubleClick(MouseEvent event) {
        owner.collapseResults();
    }
}
