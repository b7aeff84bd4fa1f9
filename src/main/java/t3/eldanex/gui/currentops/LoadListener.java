/*
 * Selection handler that calls onLoad on the owning CurrentOpsTab for every selection and ignores
 * the event itself.
 */
package t3.eldanex.gui.currentops;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class LoadListener extends SelectionAdapter {

    final CurrentOpsTab owner;

    LoadListener(CurrentOpsTab tgt) {
        this.owner = tgt;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.onLoad();
    }

}
