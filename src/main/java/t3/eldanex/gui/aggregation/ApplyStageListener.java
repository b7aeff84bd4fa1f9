package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Moves the given stage entry up when the control is selected.
 */
class ApplyStageListener extends SelectionAdapter {
    ApplyStageListener(AggregationComposite composite, StageEntry entry) {
        this.composite = composite;
        this.entry = entry;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        composite.moveStageUp(entry);
    }

    final StageEntry entry;
    final AggregationComposite composite;
}
