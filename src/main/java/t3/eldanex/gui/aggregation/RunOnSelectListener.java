package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Applies the helper's query only when the helper is available; otherwise the selection does
 * nothing.
 */
class RunOnSelectListener extends SelectionAdapter {
    RunOnSelectListener(AggregationComposite composite) {
        this.composite = composite;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (composite.isAiHelperAvailable()) {
            composite.applyAiHelperQuery();
        }
    }

    final AggregationComposite composite;
}
