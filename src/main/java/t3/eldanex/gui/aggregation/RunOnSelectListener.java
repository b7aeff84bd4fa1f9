package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Pastes the clipboard's aggregate query only when the clipboard holds text; otherwise the
 * selection does nothing.
 */
class RunOnSelectListener extends SelectionAdapter {
    RunOnSelectListener(AggregationComposite composite) {
        this.composite = composite;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (composite.canPasteQuery()) {
            composite.pasteQuery();
        }
    }

    final AggregationComposite composite;
}
