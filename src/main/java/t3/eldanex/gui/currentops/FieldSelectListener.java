package t3.eldanex.gui.currentops;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.ValueDisplayMode;

/**
 * Switches the tab's value display to plain field mode; the selection event itself is ignored.
 */
class FieldSelectListener extends SelectionAdapter {

    final CurrentOpsTab owner;

    FieldSelectListener(CurrentOpsTab target) {
        owner = target;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.setDisplayMode(ValueDisplayMode.FIELD) ;
    }

}
