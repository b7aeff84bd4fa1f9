package t3.eldanex.gui.currentops;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Routes a selection to the tab so embedded fields are shown; the event is not read.
 */
class ShowEmbeddedFieldsListener extends SelectionAdapter {

    final CurrentOpsTab owner;

    ShowEmbeddedFieldsListener(CurrentOpsTab target) {
        this.owner = target;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.owner.showEmbeddedFields();
    }
}
