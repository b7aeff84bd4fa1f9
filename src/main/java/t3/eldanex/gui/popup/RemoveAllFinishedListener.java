/*
 * Toolbar handler that clears the operations tree through its clear method.
 */
package t3.eldanex.gui.popup;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveAllFinishedListener extends SelectionAdapter {

    RemoveAllFinishedListener(OperationsPane operationsPane) {
        this.owner = operationsPane;
    }

    final OperationsPane owner;

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.operationsTree.clear();
    }

}
