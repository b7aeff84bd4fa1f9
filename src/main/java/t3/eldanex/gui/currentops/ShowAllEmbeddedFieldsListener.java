package t3.eldanex.gui.currentops;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Routes a selection to the tab so every embedded field is shown; the event is not read.
 */
class ShowAllEmbeddedFieldsListener extends SelectionAdapter {

    final CurrentOpsTab owner;

    ShowAllEmbeddedFieldsListener(CurrentOpsTab tgt) {
        this.owner = tgt;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.showAllEmbeddedFields();
    }

}
