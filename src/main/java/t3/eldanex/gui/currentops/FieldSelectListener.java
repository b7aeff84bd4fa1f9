package t3.eldanex.gui.currentops;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.ValueDisplayMode;

/**
 * "Copy Field": copies the selected field; the selection event itself is ignored.
 */
class FieldSelectListener extends SelectionAdapter {

    final CurrentOpsTab owner;

    FieldSelectListener(CurrentOpsTab target) {
        owner = target;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.onAdd(ValueDisplayMode.FIELD) ;
    }

}
