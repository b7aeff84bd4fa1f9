package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener that copies the composite's aggregate query to the clipboard.
 */
class CollapseSelectionListener extends SelectionAdapter {
    CollapseSelectionListener(AggregationComposite composite) {
        this.composite = composite;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        composite.copyQuery();
    }

    final AggregationComposite composite;
}
