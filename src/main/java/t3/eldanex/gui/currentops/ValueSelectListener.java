package t3.eldanex.gui.currentops;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.ValueDisplayMode;

/**
 * "Copy Value": copies the selected value; the selection event itself is ignored.
 */
class ValueSelectListener extends SelectionAdapter {
    final CurrentOpsTab owner;

    ValueSelectListener(CurrentOpsTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.owner.onAdd(ValueDisplayMode.VALUE);
    }
}
