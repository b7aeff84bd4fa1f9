/*
 * Selection handler that calls saveOwnState on the owning CurrentOpsTab for every selection and
 * ignores the event itself.
 */
package t3.eldanex.gui.currentops;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SaveStateListener extends SelectionAdapter {

    final CurrentOpsTab owner;

    SaveStateListener(CurrentOpsTab tgt) {
        this.owner = tgt;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.saveOwnState();
    }

}
