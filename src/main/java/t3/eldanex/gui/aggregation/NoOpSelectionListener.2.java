package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener that deliberately does nothing when an item is selected.
 */
class NoOpSelectionListener extends SelectionAdapter {
    @Override
    public void widgetSelected(SelectionEvent e) {

    }
}
