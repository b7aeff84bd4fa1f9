package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener that collapses the current stage selection in the composite.
 */
class CollapseSelectionListener extends SelectionAdapter {
    CollapseSelectionListener(AggregationComposite composite) {
        this.composite = composite;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        composite.collapseSelection();
    }

    final AggregationComposite composite;
}
